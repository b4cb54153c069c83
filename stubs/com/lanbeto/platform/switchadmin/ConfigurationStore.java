package com.lanbeto.platform.switchadmin;

import com.lanbeto.platform.OutParameter;

import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the platform node's configuration store (the node is not to be had here). The JNI
 * library built from stubs/switchadmin.c hands each native call of ConfigurationUtils to the static
 * method of the same name here. It keeps the configurations of this process in memory, keyed by
 * type, name and version. A failure sets errorMessage and returns Failed; the other out parameters
 * are set only on Ok.
 */
class ConfigurationStore
{
    private static final Pattern VARIABLE = Pattern.compile("\\$\\{([^}]*)\\}");

    private static final Map<String, Entry> entries = new HashMap<String, Entry>();

    /**
     * One history event: the state after it and its time.
     */
    private record Event(boolean active, Timestamp time)
    {
    }

    /**
     * A stored configuration: its data after substitution, its current state and its history.
     */
    private static final class Entry
    {
        String data;
        Event current = new Event(false, null);
        final List<Event> history = new ArrayList<Event>();

        void record(boolean active)
        {
            current = new Event(active, new Timestamp(System.currentTimeMillis()));
            history.add(current);
        }
    }

    static synchronized Status loadData(String identifier,
                                        String configurationData,
                                        boolean forceLocal,
                                        boolean ignoreThrottle,
                                        String substitutions,
                                        String substitutionFileData,
                                        OutParameter<String> type,
                                        OutParameter<String> name,
                                        OutParameter<String> version,
                                        OutParameter<String> errorMessage)
    {
        Properties values = new Properties();
        Properties configuration = new Properties();
        String data;
        try
        {
            if (substitutionFileData != null)
            {
                values.load(new StringReader(substitutionFileData));
            }
            if (substitutions != null)
            {
                for (String substitution : substitutions.split(","))
                {
                    int equals = substitution.indexOf('=');
                    if (equals > 0)
                    {
                        values.setProperty(substitution.substring(0, equals).trim(),
                                           substitution.substring(equals + 1).trim());
                    }
                }
            }
            Matcher matcher = VARIABLE.matcher(configurationData);
            StringBuilder substituted = new StringBuilder();
            while (matcher.find())
            {
                String value = values.getProperty(matcher.group(1).trim(), matcher.group());
                matcher.appendReplacement(substituted, Matcher.quoteReplacement(value));
            }
            data = matcher.appendTail(substituted).toString();
            configuration.load(new StringReader(data));
        }
        catch (IOException ex)
        {
            errorMessage.setValue(identifier + ": " + ex.getMessage());
            return Status.Failed;
        }

        for (String key : new String[] { "type", "name", "version" })
        {
            if (configuration.getProperty(key, "").isEmpty())
            {
                errorMessage.setValue(identifier + ": no " + key + " given");
                return Status.Failed;
            }
        }

        Configuration loaded = new Configuration(configuration.getProperty("type"),
                                                 configuration.getProperty("name"),
                                                 configuration.getProperty("version"));
        Entry entry = entries.get(loaded.toString());
        if (entry != null && !ignoreThrottle)
        {
            errorMessage.setValue(identifier + ": " + loaded + " is already loaded");
            return Status.Failed;
        }
        if (entry == null)
        {
            entry = new Entry();
            entries.put(loaded.toString(), entry);
        }
        entry.data = data;
        entry.record(entry.current.active());

        type.setValue(loaded.type);
        name.setValue(loaded.name);
        version.setValue(loaded.version);
        return Status.Ok;
    }

    static synchronized Status activate(String type,
                                        String name,
                                        String version,
                                        OutParameter<String> errorMessage)
    {
        return changeState(type, name, version, true, errorMessage);
    }

    static synchronized Status deactivate(String type,
                                          String name,
                                          String version,
                                          OutParameter<String> errorMessage)
    {
        return changeState(type, name, version, false, errorMessage);
    }

    static synchronized Status remove(String type,
                                      String name,
                                      String version,
                                      OutParameter<String> errorMessage)
    {
        String configuration = new Configuration(type, name, version).toString();
        Entry entry = find(configuration, errorMessage);
        if (entry == null)
        {
            return Status.Failed;
        }
        if (entry.current.active())
        {
            errorMessage.setValue(configuration + " is active");
            return Status.Failed;
        }
        entries.remove(configuration);
        return Status.Ok;
    }

    static synchronized Status exportData(String type,
                                          String name,
                                          String version,
                                          OutParameter<String> exportedData,
                                          OutParameter<String> errorMessage)
    {
        Entry entry = find(new Configuration(type, name, version).toString(), errorMessage);
        if (entry == null)
        {
            return Status.Failed;
        }
        exportedData.setValue(entry.data);
        return Status.Ok;
    }

    static synchronized Status display(String type,
                                       String name,
                                       String version,
                                       OutParameter<byte[]> report,
                                       OutParameter<String> errorMessage)
    {
        return report(type, name, version, false, report, errorMessage);
    }

    static synchronized Status displayHistory(String type,
                                              String name,
                                              String version,
                                              OutParameter<byte[]> report,
                                              OutParameter<String> errorMessage)
    {
        return report(type, name, version, true, report, errorMessage);
    }

    static synchronized Status clearHistory(String type,
                                            String name,
                                            String version,
                                            String cutOffDate,
                                            OutParameter<String> errorMessage)
    {
        Entry entry = find(new Configuration(type, name, version).toString(), errorMessage);
        if (entry == null)
        {
            return Status.Failed;
        }
        if (cutOffDate.isEmpty())
        {
            entry.history.clear();
            return Status.Ok;
        }
        try
        {
            LocalDate cutOff = LocalDate.parse(cutOffDate);
            entry.history.removeIf(event -> event.time().toLocalDateTime().toLocalDate().isBefore(cutOff));
            return Status.Ok;
        }
        catch (DateTimeParseException ex)
        {
            errorMessage.setValue("Invalid cutoff date " + cutOffDate + ", expected yyyy-mm-dd");
            return Status.Failed;
        }
    }

    static void getDisplaySchema(OutParameter<String[]> columnNames,
                                 OutParameter<int[]> columnTypes,
                                 OutParameter<String[]> columnUniqueIds)
    {
        columnNames.setValue(new String[] { "Type", "Name", "Version", "State", "Time" });
        columnTypes.setValue(new int[] { Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.TIMESTAMP });
        columnUniqueIds.setValue(new String[] { "type", "name", "version", "state", "time" });
    }

    private static Status changeState(String type,
                                      String name,
                                      String version,
                                      boolean active,
                                      OutParameter<String> errorMessage)
    {
        String configuration = new Configuration(type, name, version).toString();
        Entry entry = find(configuration, errorMessage);
        if (entry == null)
        {
            return Status.Failed;
        }
        if (entry.current.active() == active)
        {
            errorMessage.setValue(configuration + (active ? " is already active" : " is not active"));
            return Status.Failed;
        }
        entry.record(active);
        return Status.Ok;
    }

    private static Entry find(String configuration, OutParameter<String> errorMessage)
    {
        Entry entry = entries.get(configuration);
        if (entry == null)
        {
            errorMessage.setValue(configuration + " is not loaded");
        }
        return entry;
    }

    private static Status report(String type,
                                 String name,
                                 String version,
                                 boolean history,
                                 OutParameter<byte[]> report,
                                 OutParameter<String> errorMessage)
    {
        Entry entry = find(new Configuration(type, name, version).toString(), errorMessage);
        if (entry == null)
        {
            return Status.Failed;
        }
        StringBuilder lines = new StringBuilder();
        for (Event event : history ? entry.history : List.of(entry.current))
        {
            lines.append(String.join("\t", type, name, version, event.active() ? "Active" : "Inactive",
                                     event.time().toString())).append('\n');
        }
        report.setValue(lines.toString().getBytes(StandardCharsets.UTF_8));
        return Status.Ok;
    }
}
