// Stand-in for Spigot 1.17's org.bukkit.plugin.PluginLogger: a plug-in's logger. Each record is
// printed as one line "[Name] message" ("[Name] WARNING: message", "[Name] SEVERE: message"),
// followed by the stack trace of a thrown exception, through the output hook, which the server
// replaces with its own printer (default: System.out).
package org.bukkit.plugin;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.function.Consumer;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class PluginLogger extends Logger {
    private static volatile Consumer<String> output = System.out::println;
    private static final Formatter FORMATTER = new Formatter() {
        @Override
        public String format(LogRecord record) {
            return formatMessage(record);
        }
    };

    private final String pluginName;

    public PluginLogger(Plugin context) {
        super(context.getClass().getCanonicalName(), null);
        this.pluginName = "[" + context.getDescription().getName() + "] ";
        setUseParentHandlers(false);
        setLevel(Level.ALL);
    }

    /** Stand-in hook: where every plug-in logger prints its lines. */
    public static void setOutput(Consumer<String> printer) {
        output = printer;
    }

    @Override
    public void log(LogRecord logRecord) {
        if (!isLoggable(logRecord.getLevel())) {
            return;
        }
        Level level = logRecord.getLevel();
        String prefix = level == Level.WARNING || level == Level.SEVERE ? level.getName() + ": " : "";
        StringBuilder line = new StringBuilder(pluginName).append(prefix).append(FORMATTER.format(logRecord));
        if (logRecord.getThrown() != null) {
            StringWriter trace = new StringWriter();
            logRecord.getThrown().printStackTrace(new PrintWriter(trace));
            line.append(System.lineSeparator()).append(trace.toString().stripTrailing());
        }
        Consumer<String> printer = output;
        for (String part : line.toString().split("\\R")) {
            printer.accept(part);
        }
    }
}
