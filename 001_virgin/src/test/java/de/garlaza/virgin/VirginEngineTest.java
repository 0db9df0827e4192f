/*
 * Tests a UCI chess engine wrapper that allows one open session at a time. Each test works on the
 * engine held in the field, and the engine is closed after every test so the next one can open its
 * own. The await helper polls readLine until a line with a given prefix arrives. The tests cover a
 * short UCI exchange, how closed and ended sessions reject calls, and which commands and read
 * timeouts are refused.
 */
package de.garlaza.virgin;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

public class VirginEngineTest {
    /**
     * JUnit builds a fresh instance for each test, so each test starts with its own newly opened
     * session.
     */
    private VirginEngine engine = new VirginEngine();

    @After public void close() {
        engine.close();
    }

    /**
     * Polls in 100 ms steps and skips lines without the prefix, such as search output before
     * bestmove, for about five seconds.
     */
    private String await(String prefix) {
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; ) {
            String line = engine.readLine(100);
            if (line != null && line.startsWith(prefix)) return line;
        }
        throw new AssertionError("No " + prefix);
    }

    @Test public void answersUciSession() {
        engine.send("uci");
        await("uciok");
        engine.send("isready");
        await("readyok");
        // Once readyok has arrived, nothing else may be waiting.
        assertNull(engine.readLine(50));
        engine.send("position startpos moves e2e4");
        engine.send("go depth 6");
        // After 1.e4 the reply must move a piece from rank 7 or 8 to rank 5 or 6, for example
        // "bestmove e7e5".
        assertTrue(await("bestmove").matches("bestmove [a-h][78][a-h][56].*"));
    }

    @Test public void opensOneSessionAtATime() throws Exception {
        // The field's engine is still open, so a second constructor call must fail.
        assertTrue(assertThrows(IllegalStateException.class, VirginEngine::new).getMessage().contains("already open"));
        engine.close();
        assertFalse(engine.isOpen());
        assertEquals("Virgin is closed", assertThrows(IllegalStateException.class, () -> engine.send("uci")).getMessage());
        assertEquals("Virgin is closed", assertThrows(IllegalStateException.class, () -> engine.readLine(0)).getMessage());
        // A second close on a closed engine must not throw.
        engine.close();
        engine = new VirginEngine();
        // After quit, send may still succeed for a short while, so the loop keeps sending until
        // the ended session is reported.
        engine.send("quit");
        assertEquals("Virgin session ended", assertThrows(IllegalStateException.class, () -> {
            while (true) {
                engine.send("isready");
                Thread.sleep(10);
            }
        }).getMessage());
    }

    @Test public void refusesInvalidInput() {
        // The inputs are null, an embedded NUL, an empty string, a line break and a command of
        // 65537 characters.
        for (String command : new String[] {null, "uci\0", "", "uci\nisready", "x".repeat(65537)}) {
            assertThrows(IllegalArgumentException.class, () -> engine.send(command));
        }
        // Timeouts of 0, 50 and 100 are used elsewhere, so -1 and 101 sit just outside the
        // accepted range.
        assertThrows(IllegalArgumentException.class, () -> engine.readLine(-1));
        assertThrows(IllegalArgumentException.class, () -> engine.readLine(101));
    }
}
