/*
 * STAND-IN for the native Authenticate library that plugins.AuthenticatePlugIn loads.
 * The real one checks a user against the operating system's accounts and groups; this one
 * looks the user up in a plain users file: one "name:password:role" line per user, role
 * 1 administrator, 2 user, 3 user without group. The file is the one named by the system
 * property authenticate.users, else stubs/users in the working folder.
 *
 * Request 1: short request type at 0, user name at 2 and password at 258 (256 bytes each,
 * NUL-padded, in the platform encoding since isUnicodeSupported answers false).
 * Reply: short at 0: 0 failure, else the user's role.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

#define NAME_OFFSET 2
#define PASSWORD_OFFSET 258
#define FIELD_LENGTH 256
#define DEFAULT_USERS_FILE "stubs/users"

static void usersFile(JNIEnv *env, char *path, size_t size)
{
    jclass systemClass = (*env)->FindClass(env, "java/lang/System");
    jmethodID getProperty = (*env)->GetStaticMethodID(env, systemClass, "getProperty",
        "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    jstring value = (jstring)(*env)->CallStaticObjectMethod(env, systemClass, getProperty,
        (*env)->NewStringUTF(env, "authenticate.users"), (*env)->NewStringUTF(env, DEFAULT_USERS_FILE));
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    snprintf(path, size, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, value, chars);
}

/* the role of name with password in the users file, 0 when it does not match */
static short lookUp(const char *file, const char *name, const char *password)
{
    char line[3 * FIELD_LENGTH];
    short role = 0;
    FILE *in = fopen(file, "r");
    if (in == NULL)
        return 0;
    while (role == 0 && fgets(line, sizeof line, in) != NULL) {
        char *user = strtok(line, ":");
        char *pass = strtok(NULL, ":");
        char *level = strtok(NULL, ":\r\n");
        if (user != NULL && pass != NULL && level != NULL
                && strcmp(user, name) == 0 && strcmp(pass, password) == 0)
            sscanf(level, "%hd", &role);
    }
    fclose(in);
    return role;
}

JNIEXPORT jboolean JNICALL Java_plugins_AuthenticatePlugIn_processNativeCommand(JNIEnv *env, jobject self, jbyteArray request)
{
    char name[FIELD_LENGTH + 1], password[FIELD_LENGTH + 1], path[1024];
    jbyte *buffer;
    short role;

    if ((*env)->GetArrayLength(env, request) < PASSWORD_OFFSET + FIELD_LENGTH)
        return JNI_FALSE;
    buffer = (*env)->GetByteArrayElements(env, request, NULL);
    memcpy(name, buffer + NAME_OFFSET, FIELD_LENGTH);
    memcpy(password, buffer + PASSWORD_OFFSET, FIELD_LENGTH);
    name[FIELD_LENGTH] = password[FIELD_LENGTH] = 0;
    usersFile(env, path, sizeof path);
    role = lookUp(path, name, password);
    buffer[0] = (jbyte)(role & 0xff);
    buffer[1] = (jbyte)(role >> 8);
    (*env)->ReleaseByteArrayElements(env, request, buffer, 0);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_plugins_AuthenticatePlugIn_isUnicodeSupported(JNIEnv *env, jobject self)
{
    return JNI_FALSE;
}

JNIEXPORT jstring JNICALL Java_plugins_AuthenticatePlugIn_getNativeVersion(JNIEnv *env, jobject self)
{
    return (*env)->NewStringUTF(env, "1.00 (stand-in)");
}
