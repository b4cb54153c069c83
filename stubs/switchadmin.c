/*
 * Stand-in for the platform node's native configuration layer (the node is not to be had here).
 * Each JNI function of ConfigurationUtils hands its arguments, unchanged, to the static method of
 * the same name in ConfigurationStore (stubs/), and returns what that method returns. No logic here.
 */
#include <jni.h>
#include <stdarg.h>

#define STRING "Ljava/lang/String;"
#define OUT "Lcom/lanbeto/platform/OutParameter;"
#define STATUS ")Lcom/lanbeto/platform/switchadmin/Status;"

static jobject callStore(JNIEnv *env, const char *method, const char *signature, ...)
{
    jobject result = NULL;
    jclass store = (*env)->FindClass(env, "com/lanbeto/platform/switchadmin/ConfigurationStore");
    if (store == NULL)
    {
        return NULL;
    }
    jmethodID methodId = (*env)->GetStaticMethodID(env, store, method, signature);
    if (methodId != NULL)
    {
        va_list arguments;
        va_start(arguments, signature);
        result = (*env)->CallStaticObjectMethodV(env, store, methodId, arguments);
        va_end(arguments);
    }
    (*env)->DeleteLocalRef(env, store);
    return result;
}

JNIEXPORT jobject JNICALL Java_com_lanbeto_platform_switchadmin_ConfigurationUtils_activate(
    JNIEnv *env, jobject self, jstring type, jstring name, jstring version, jobject errorMessage)
{
    return callStore(env, "activate", "(" STRING STRING STRING OUT STATUS,
                     type, name, version, errorMessage);
}

JNIEXPORT jobject JNICALL Java_com_lanbeto_platform_switchadmin_ConfigurationUtils_deactivate(
    JNIEnv *env, jobject self, jstring type, jstring name, jstring version, jobject errorMessage)
{
    return callStore(env, "deactivate", "(" STRING STRING STRING OUT STATUS,
                     type, name, version, errorMessage);
}

JNIEXPORT jobject JNICALL Java_com_lanbeto_platform_switchadmin_ConfigurationUtils_remove(
    JNIEnv *env, jobject self, jstring type, jstring name, jstring version, jobject errorMessage)
{
    return callStore(env, "remove", "(" STRING STRING STRING OUT STATUS,
                     type, name, version, errorMessage);
}

JNIEXPORT jobject JNICALL Java_com_lanbeto_platform_switchadmin_ConfigurationUtils_exportData(
    JNIEnv *env, jobject self, jstring type, jstring name, jstring version, jobject exportedData,
    jobject errorMessage)
{
    return callStore(env, "exportData", "(" STRING STRING STRING OUT OUT STATUS,
                     type, name, version, exportedData, errorMessage);
}

JNIEXPORT jobject JNICALL Java_com_lanbeto_platform_switchadmin_ConfigurationUtils_loadData(
    JNIEnv *env, jobject self, jstring identifier, jstring configurationData, jboolean forceLocal,
    jboolean ignoreThrottle, jstring substitutions, jstring substitutionFileData, jobject type,
    jobject name, jobject version, jobject errorMessage)
{
    return callStore(env, "loadData", "(" STRING STRING "ZZ" STRING STRING OUT OUT OUT OUT STATUS,
                     identifier, configurationData, forceLocal, ignoreThrottle, substitutions,
                     substitutionFileData, type, name, version, errorMessage);
}

JNIEXPORT jobject JNICALL Java_com_lanbeto_platform_switchadmin_ConfigurationUtils_display(
    JNIEnv *env, jobject self, jstring type, jstring name, jstring version, jobject report,
    jobject errorMessage)
{
    return callStore(env, "display", "(" STRING STRING STRING OUT OUT STATUS,
                     type, name, version, report, errorMessage);
}

JNIEXPORT jobject JNICALL Java_com_lanbeto_platform_switchadmin_ConfigurationUtils_displayHistory(
    JNIEnv *env, jobject self, jstring type, jstring name, jstring version, jobject report,
    jobject errorMessage)
{
    return callStore(env, "displayHistory", "(" STRING STRING STRING OUT OUT STATUS,
                     type, name, version, report, errorMessage);
}

JNIEXPORT jobject JNICALL Java_com_lanbeto_platform_switchadmin_ConfigurationUtils_clearHistory(
    JNIEnv *env, jobject self, jstring type, jstring name, jstring version, jstring cutOffDate,
    jobject errorMessage)
{
    return callStore(env, "clearHistory", "(" STRING STRING STRING STRING OUT STATUS,
                     type, name, version, cutOffDate, errorMessage);
}

JNIEXPORT void JNICALL Java_com_lanbeto_platform_switchadmin_ConfigurationUtils_getDisplaySchema(
    JNIEnv *env, jobject self, jobject columnNames, jobject columnTypes, jobject columnUniqueIds)
{
    callStore(env, "getDisplaySchema", "(" OUT OUT OUT ")V",
              columnNames, columnTypes, columnUniqueIds);
}
