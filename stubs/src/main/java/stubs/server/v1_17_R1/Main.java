// Stands in for the server's launcher and console: the current folder is the server root; standard input is the console.
package stubs.server.v1_17_R1;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

public final class Main {
    private static final long TICK_NANOS = TimeUnit.MILLISECONDS.toNanos(50);
    private static final int LINE_TICKS = 10;

    private Main() {
    }

    /** Starts the server, then ticks 20 times a second, running a queued console line every half second. */
    public static void main(String[] args) throws InterruptedException {
        StubServer server = new StubServer(new File("."));
        server.start();
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> read(lines), "Console reader");
        reader.setDaemon(true);
        reader.start();
        long next = System.nanoTime();
        boolean stop = false;
        int hold = 0;
        while (!stop) {
            String line;
            // One line each LINE_TICKS, as a person types, so a joining player is in before its next line;
            // "wait N" holds the next line N seconds.
            if (hold > 0) {
                hold--;
            } else if ((line = lines.poll()) != null) {
                StubServer.print("> " + line);
                hold = LINE_TICKS;
                String[] words = line.trim().split(" +");
                if (words[0].equalsIgnoreCase("stop")) {
                    stop = true;
                } else if (words[0].equalsIgnoreCase("wait") && words.length > 1 && words[1].matches("\\d+(\\.\\d+)?")) {
                    hold = (int) Math.round(Double.parseDouble(words[1]) * 20);
                } else {
                    try {
                        server.runConsole(line);
                    } catch (Throwable t) {
                        server.logger().log(Level.SEVERE, "Console command '" + line + "' failed: " + t, t);
                    }
                }
            }
            if (stop) {
                break;
            }
            try {
                server.tick();
            } catch (Throwable t) {
                server.logger().log(Level.SEVERE, "Tick failed: " + t, t);
            }
            next += TICK_NANOS;
            long sleep = next - System.nanoTime();
            if (sleep > 0) {
                TimeUnit.NANOSECONDS.sleep(sleep);
            } else {
                next = System.nanoTime();
            }
        }
        server.shutdown();
        System.exit(0);
    }

    /** Queues standard input line by line; end of input queues "stop". */
    private static void read(BlockingQueue<String> lines) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                lines.add(line);
            }
        } catch (IOException e) {
            // Input is gone: stop as at its end.
        }
        lines.add("stop");
    }
}
