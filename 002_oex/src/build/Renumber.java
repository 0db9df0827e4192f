import java.nio.*;
import java.nio.file.*;

/** Gives the resources in aapt's apk the ids of R.java: type attr, always 1 in aapt, goes last. */
class Renumber {
    public static void main(String[] args) throws Exception {
        try (FileSystem apk = FileSystems.newFileSystem(Path.of(args[0]))) {
            Path arsc = apk.getPath("resources.arsc");
            ByteBuffer table = ByteBuffer.wrap(Files.readAllBytes(arsc)).order(ByteOrder.LITTLE_ENDIAN);
            // The package follows the table header and the global string pool.
            int pkg = table.getShort(2) + table.getInt(table.getShort(2) + 4);
            int types = pkg + table.getInt(pkg + 268);
            int count = table.getInt(types + 8);
            int offsets = types + table.getShort(types + 2);
            int attr = table.getInt(offsets);
            for (int i = 1; i < count; i++) table.putInt(offsets + 4 * i - 4, table.getInt(offsets + 4 * i));
            table.putInt(offsets + 4 * count - 4, attr);
            for (int chunk = pkg + table.getShort(pkg + 2); chunk < table.limit(); chunk += table.getInt(chunk + 4)) {
                if (table.getShort(chunk) == 0x0201 || table.getShort(chunk) == 0x0202) {
                    table.put(chunk + 8, (byte) (table.get(chunk + 8) == 1 ? count : table.get(chunk + 8) - 1));
                }
            }
            Files.write(arsc, table.array());
        }
    }
}
