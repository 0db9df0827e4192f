package de.garlaza.virgin;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/** Sends each line of standard input to Virgin and prints its answers until a second after the end. */
public final class Example {
    public static void main(String[] args) {
        try (VirginEngine engine = new VirginEngine()) {
            Thread input = new Thread(() -> new BufferedReader(new InputStreamReader(System.in)).lines().forEach(engine::send));
            input.start();
            long lastOutput = System.currentTimeMillis();
            while (input.isAlive() || System.currentTimeMillis() - lastOutput < 1000) {
                String line = engine.readLine(100);
                if (line != null) {
                    System.out.println(line);
                    lastOutput = System.currentTimeMillis();
                }
            }
        }
    }
}
