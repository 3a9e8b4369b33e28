/*
 * Stand-in for the vendor's native "WorldcardAddress" library (libWorldcardAddress.so), which the
 * Java class com.zenvetia.worldcard.team.Utils.WorldcardAddressJNI loads to turn the parts of an
 * address into one map-friendly address line. That library cannot be had, so this replacement
 * joins street, city, state, zip and country, in that order, into one line separated by ", ",
 * leaving out parts that are null or empty.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define PART_COUNT 5

/* public native String GetGoogleAddress(String street, String city, String state, String zip, String countryName) */
JNIEXPORT jstring JNICALL
Java_com_zenvetia_worldcard_team_Utils_WorldcardAddressJNI_GetGoogleAddress(JNIEnv *env, jobject self,
                                                                            jstring street, jstring city,
                                                                            jstring state, jstring zip,
                                                                            jstring country)
{
    static const char SEPARATOR[] = ", ";
    jstring parts[PART_COUNT] = { street, city, state, zip, country };
    const char *texts[PART_COUNT] = { NULL, NULL, NULL, NULL, NULL };
    size_t total = 1;
    size_t used = 0;
    char *line = NULL;
    jstring result = NULL;
    (void) self;

    /* Strings are handled in JNI's modified UTF-8 both ways, so any text passes through unchanged. */
    for (int i = 0; i < PART_COUNT; i++) {
        if (parts[i] == NULL) {
            continue;
        }
        texts[i] = (*env)->GetStringUTFChars(env, parts[i], NULL);
        if (texts[i] == NULL) {
            goto release; /* OutOfMemoryError is pending */
        }
        total += strlen(texts[i]) + sizeof(SEPARATOR) - 1;
    }

    line = malloc(total);
    if (line == NULL) {
        goto release;
    }
    line[0] = '\0';
    for (int i = 0; i < PART_COUNT; i++) {
        if (texts[i] == NULL || texts[i][0] == '\0') {
            continue;
        }
        if (used > 0) {
            memcpy(line + used, SEPARATOR, sizeof(SEPARATOR) - 1);
            used += sizeof(SEPARATOR) - 1;
        }
        size_t n = strlen(texts[i]);
        memcpy(line + used, texts[i], n);
        used += n;
    }
    line[used] = '\0';
    result = (*env)->NewStringUTF(env, line);
    free(line);

release:
    for (int i = 0; i < PART_COUNT; i++) {
        if (texts[i] != NULL) {
            (*env)->ReleaseStringUTFChars(env, parts[i], texts[i]);
        }
    }
    return result;
}
