/*
 * Stand-in for the native PCRaster calc library "pcraster_old_calc" (loaded by
 * nl.ixvodex.lib.pcraster.PCRasterCalcLib through JNA from the PCRaster lib directory that
 * PCRasterUtils computes), which no registry serves. PCRaster is a whole model engine and is not
 * rebuilt here: there is no script interpreter, and a script writes none of the files it
 * reports. It exports exactly the five symbols the Java binds, and no licence function.
 *
 * What it does: pcr_createScript takes the name of a script file (as its callers pass it),
 * accepts it when it can be read and is not empty, and hands back an opaque handle, a small
 * number in the place of a pointer. A script that cannot be accepted still gets a handle, whose
 * error message says why, as the binding reads errors through pcr_ScriptErrorMessage ("" when
 * there is none) and pcr_ScriptError. pcr_ScriptExecute runs no model: it gives back the handle
 * of an accepted script and NULL otherwise. Unknown handles give -1, error 1 and the message
 * "unknown script handle".
 */
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
    int inUse;
    char message[1100];
} Script;

static Script *scripts = NULL;
static size_t nScripts = 0;

static Script *get(void *handle) {
    uintptr_t i = (uintptr_t) handle;
    if (i < 1 || i > nScripts || !scripts[i - 1].inUse) return NULL;
    return &scripts[i - 1];
}

/* 1 when the file holds more than white space, 0 when it holds none, -1 when it cannot be read */
static int holds_script(const char *name) {
    FILE *f = fopen(name, "rb");
    if (f == NULL) return -1;
    int c, found = 0;
    while (!found && (c = fgetc(f)) != EOF)
        found = c != ' ' && c != '\t' && c != '\r' && c != '\n';
    int failed = ferror(f);
    fclose(f);
    return failed ? -1 : found;
}

void *pcr_createScript(const char *fileName) {
    size_t i = 0;
    while (i < nScripts && scripts[i].inUse) i++;
    if (i == nScripts) {
        Script *bigger = realloc(scripts, sizeof(Script) * (nScripts + 16));
        if (bigger == NULL) return NULL;
        memset(bigger + nScripts, 0, sizeof(Script) * 16);
        scripts = bigger;
        nScripts += 16;
    }
    Script *s = &scripts[i];
    memset(s, 0, sizeof(Script));
    s->inUse = 1;
    int state = fileName == NULL ? -1 : holds_script(fileName);
    if (state < 0)
        snprintf(s->message, sizeof(s->message), "cannot read script file %s", fileName == NULL ? "" : fileName);
    else if (state == 0)
        snprintf(s->message, sizeof(s->message), "script file %s holds no script", fileName);
    return (void *) (uintptr_t) (i + 1);
}

void *pcr_ScriptExecute(void *handle) {
    Script *s = get(handle);
    return s == NULL || s->message[0] ? NULL : handle;
}

int pcr_destroyScript(void *handle) {
    Script *s = get(handle);
    if (s == NULL) return -1;
    memset(s, 0, sizeof(Script));
    return 0;
}

int pcr_ScriptError(void *handle) {
    Script *s = get(handle);
    return s == NULL || s->message[0] ? 1 : 0;
}

const char *pcr_ScriptErrorMessage(void *handle) {
    Script *s = get(handle);
    return s == NULL ? "unknown script handle" : s->message;
}
