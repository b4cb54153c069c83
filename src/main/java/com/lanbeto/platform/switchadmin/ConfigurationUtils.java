/*
 * Declares the native operations behind Configuration, which act on a configuration identified by
 * type, name and version: loading data, activating, deactivating, removing, exporting, displaying,
 * showing history and clearing history, plus the display schema. Each method that returns a Status
 * puts failure text in errorMessage and results in its other OutParameter arguments. Configuration
 * creates a new instance for each call and throws ConfigurationException with that text whenever
 * the status is not Ok. The class has no fields, so instances share no Java-side state.
 */
package com.lanbeto.platform.switchadmin;

import com.lanbeto.platform.OutParameter;
import com.lanbeto.platform.annotation.Managed;

@Managed
class ConfigurationUtils
{
    private static final String _RuntimeType = "switchadmin::ConfigurationUtils";

    public ConfigurationUtils()
    {
    }

    final native Status activate(String type,
                                 String name,
                                 String version,
                                 OutParameter<String> errorMessage);

    final native Status deactivate(String type,
                                   String name,
                                   String version,
                                   OutParameter<String> errorMessage);

    final native Status exportData(String type,
                                   String name,
                                   String version,
                                   OutParameter<String> exportedData,
                                   OutParameter<String> errorMessage);

    /**
     * Fills type, name and version with the identity of the loaded configuration; Configuration's
     * load passes forceLocal as false, and its loadResource and loadFile wrappers pass empty
     * strings for absent substitutions.
     */
    final native Status loadData(String identifier,
                                 String configurationData,
                                 boolean forceLocal,
                                 boolean ignoreThrottle,
                                 String substitutions,
                                 String substitutionFileData,
                                 OutParameter<String> type,
                                 OutParameter<String> name,
                                 OutParameter<String> version,
                                 OutParameter<String> errorMessage);

    final native Status remove(String type,
                               String name,
                               String version,
                               OutParameter<String> errorMessage);

    final native Status display(String type,
                                String name,
                                String version,
                                OutParameter<byte[]> report,
                                OutParameter<String> errorMessage);

    final native Status displayHistory(String type,
                                       String name,
                                       String version,
                                       OutParameter<byte[]> report,
                                       OutParameter<String> errorMessage);

    /**
     * Configuration replaces a null cutOffDate with an empty string before calling.
     */
    final native Status clearHistory(String type,
                                     String name,
                                     String version,
                                     String cutOffDate,
                                     OutParameter<String> errorMessage);

    /**
     * Returns no status; Configuration reads only columnNames or columnTypes from it and ignores
     * columnUniqueIds.
     */
    final native void getDisplaySchema(OutParameter<String[]> columnNames,
                                       OutParameter<int[]> columnTypes,
                                       OutParameter<String[]> columnUniqueIds);
}
