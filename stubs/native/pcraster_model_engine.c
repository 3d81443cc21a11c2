/*
 * Stand-in for the native PCRaster model engine library "pcraster_model_engine" (loaded by
 * nl.ixvodex.lib.pcraster.PCRasterScriptLib through JNA from the PCRaster lib directory that
 * PCRasterUtils computes), which no registry serves. PCRaster is a whole model engine and is not
 * rebuilt here: there is no script interpreter. It exports exactly the symbols the Java binds on
 * Linux (after the Linux name mapping: the pcr_64_ methods bind to the plain names and
 * pcr_installDevelopersLicense binds to pcr_createScriptFromXMLFile), and no licence function.
 *
 * What it does: a create call accepts a script (a file that can be read and is not empty, or a
 * non-empty string; an XML script must start with '<') and hands back an opaque handle, a small
 * number in the place of a pointer; the int-returning create calls hand back the same number.
 * A script that cannot be accepted still gets a handle, whose error message says why, as the
 * binding reads errors through pcr_ScriptErrorMessage ("" when there is none) and pcr_ScriptError.
 * The execute calls run no model: they check the order of the calls (initial step before next
 * steps and finish), count the steps and leave the memory buffers they are given as the caller
 * filled them. pcr_ScriptXMLReflection gives no reflection text (NULL). Unknown handles give -1,
 * error 1 and the message "unknown script handle".
 */
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
    int inUse;
    int initialised;
    long steps;
    char *text;
    char message[1100];
} Script;

static Script *scripts = NULL;
static size_t nScripts = 0;

static Script *get(void *handle) {
    uintptr_t i = (uintptr_t) handle;
    if (i < 1 || i > nScripts || !scripts[i - 1].inUse) return NULL;
    return &scripts[i - 1];
}

static char *read_file(const char *name) {
    FILE *f = fopen(name, "rb");
    if (f == NULL) return NULL;
    size_t size = 0, cap = 4096;
    char *text = malloc(cap);
    size_t n;
    while (text != NULL && (n = fread(text + size, 1, cap - size - 1, f)) > 0) {
        size += n;
        if (cap - size - 1 == 0) {
            char *bigger = realloc(text, cap * 2);
            if (bigger == NULL) { free(text); text = NULL; break; }
            text = bigger; cap *= 2;
        }
    }
    fclose(f);
    if (text != NULL) text[size] = '\0';
    return text;
}

static int blank(const char *text) {
    for (; *text; text++)
        if (*text != ' ' && *text != '\t' && *text != '\r' && *text != '\n') return 0;
    return 1;
}

/* text is taken over; fileName only names the source in messages (NULL for a string) */
static void *create(char *text, const char *fileName, int xml) {
    size_t i = 0;
    while (i < nScripts && scripts[i].inUse) i++;
    if (i == nScripts) {
        Script *bigger = realloc(scripts, sizeof(Script) * (nScripts + 16));
        if (bigger == NULL) { free(text); return NULL; }
        memset(bigger + nScripts, 0, sizeof(Script) * 16);
        scripts = bigger;
        nScripts += 16;
    }
    Script *s = &scripts[i];
    memset(s, 0, sizeof(Script));
    s->inUse = 1;
    s->text = text;
    const char *what = fileName != NULL ? fileName : "script string";
    if (text == NULL) {
        snprintf(s->message, sizeof(s->message), "cannot read script file %s", what);
    } else if (blank(text)) {
        snprintf(s->message, sizeof(s->message), "%s holds no script", what);
    } else if (xml) {
        const char *c = text;
        while (*c == ' ' || *c == '\t' || *c == '\r' || *c == '\n') c++;
        if (*c != '<') snprintf(s->message, sizeof(s->message), "%s is no XML document", what);
    }
    return (void *) (uintptr_t) (i + 1);
}

static char *copy(const char *text) {
    if (text == NULL) return NULL;
    char *c = malloc(strlen(text) + 1);
    if (c != NULL) strcpy(c, text);
    return c;
}

int pcr_createScriptFromTextFile(const char *fileName) {
    return (int) (uintptr_t) create(read_file(fileName), fileName, 0);
}

void *pcr_createScriptFromXMLFile(const char *fileName) {
    return create(read_file(fileName), fileName, 1);
}

int pcr_createScriptFromTextString(const char *statement) {
    return (int) (uintptr_t) create(copy(statement == NULL ? "" : statement), NULL, 0);
}

void *pcr_createScriptFromXMLString(const char *statement) {
    return create(copy(statement == NULL ? "" : statement), NULL, 1);
}

int pcr_ScriptExecute(void *handle) {
    Script *s = get(handle);
    if (s == NULL) return -1;
    return s->message[0] ? 1 : 0;
}

int pcr_destroyScript(void *handle) {
    Script *s = get(handle);
    if (s == NULL) return -1;
    free(s->text);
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

const char *pcr_ScriptXMLReflection(void *handle) {
    (void) handle;
    return NULL;
}

int pcr_ScriptExecuteInitialStepMemory(void *handle, void **memory) {
    (void) memory;
    Script *s = get(handle);
    if (s == NULL) return -1;
    if (s->message[0]) return 1;
    s->initialised = 1;
    s->steps = 0;
    return 0;
}

int pcr_ScriptExecuteNextTimeStepMemory(void *handle, void **memory) {
    (void) memory;
    Script *s = get(handle);
    if (s == NULL) return -1;
    if (s->message[0]) return 1;
    if (!s->initialised) {
        snprintf(s->message, sizeof(s->message), "next time step before the initial step");
        return 1;
    }
    s->steps++;
    return 0;
}

int pcr_ScriptExecuteFinish(void *handle) {
    Script *s = get(handle);
    if (s == NULL) return -1;
    if (s->message[0]) return 1;
    if (!s->initialised) {
        snprintf(s->message, sizeof(s->message), "finish before the initial step");
        return 1;
    }
    s->initialised = 0;
    return 0;
}
