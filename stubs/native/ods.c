/*
 * Stand-in for the native ODS library (ods.dll, libods.so), which no registry serves: the library
 * through which nl.ixvodex.lib.ods.OdsLib reads the result files of the Delft3D modules. It exports
 * the six functions the JNA interface OdsLib.Ods declares (getdim, getpar, getloc, gettme, getmat,
 * closal), with their arguments as that interface passes them: String as a C string, String[] as a
 * NULL-ended array of C strings, int[]/double[]/float[]/byte[] as pointers, no string lengths.
 *
 * What it does: it reads the result file named by fname[0] in the stand-in's own plain text
 * layout, not the NEFIS or binary his/map files the real modules write, and answers the dimension,
 * parameter, location, time and value queries from it. The file type (itype), the definition file
 * (fname[1], fname[2]), timdep, locdep, lang, i3gl and option are accepted and not used. Nothing is
 * kept open between calls (each call reads the file anew), so closal has nothing to close.
 *
 * The result file layout (one item a line; blank lines and lines starting with # are skipped):
 *   parameter <name>         starts a parameter; the name is the rest of the line
 *   unit <unit>              its unit (optional)
 *   location <name>          one line for each location of a parameter at named locations, or
 *   grid <m> <n>             for a parameter on a grid of m by n cells
 *   layers <k>               the number of layers (optional, 1 when absent)
 *   <yyyy-mm-dd> <hh:mm:ss> <values>
 *                            one line for each time, in increasing order: the values at that time
 *                            of every location (or cell, m fastest, then n) of layer 1, then of
 *                            layer 2, ...; nan is a missing value
 * Names and units are cut to 20 characters. Times are taken as written and given as Julian days.
 * A parameter code is the 1-based number of the parameter in the file.
 *
 * Locations are indexed by three 1-based indices: location (or m), 1 (or n), layer. Dimensions:
 * getdim "par" gives ndim = {1, parameters}, "tim" {1, times of pardep}, "loc" {3, locations or m,
 * 1 or n, layers of pardep}. Names in parlst, paruni and loclst take 21 bytes each, padded with
 * zero bytes. partyp is 1 for a parameter at locations and 2 for one on a grid; loctyp is 1, locnr
 * the location number, timtyp 0. The patterns pardef and locdef may hold * and ?. getmat takes the
 * first, last and step of each index in loc and the first and last time and a step over the times
 * in between (1: every time) in tim, and gives the values time by time, the first index fastest;
 * missing values become misval.
 *
 * ierror: 0 success; 1 the file does not exist or can not be read; 2 the file is not in the layout
 * above; 3 unknown name (dimension, or a pattern that matches no parameter or location); 4 unknown
 * parameter code; 5 indices outside the parameter's locations, or more values or names than the
 * buffer (maxdim, maxlst) holds.
 */
#include <ctype.h>
#include <math.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define NAME_LENGTH 21

enum { OK = 0, NO_FILE = 1, BAD_FILE = 2, UNKNOWN_NAME = 3, UNKNOWN_PARAMETER = 4, OUT_OF_RANGE = 5 };

typedef struct {
    char name[NAME_LENGTH];
    char unit[NAME_LENGTH];
    int grid;
    int dims[3];
    int locationCount;
    char (*locations)[NAME_LENGTH];
    int timeCount;
    double *times;
    float *values; /* timeCount blocks of dims[0] * dims[1] * dims[2] values */
} Parameter;

typedef struct {
    int count;
    Parameter *parameters;
} Store;

static void freeStore(Store *store) {
    for (int i = 0; i < store->count; i++) {
        free(store->parameters[i].locations);
        free(store->parameters[i].times);
        free(store->parameters[i].values);
    }
    free(store->parameters);
    store->count = 0;
    store->parameters = NULL;
}

static void copyName(char *target, const char *source) {
    memset(target, 0, NAME_LENGTH);
    strncpy(target, source, NAME_LENGTH - 1);
}

/* A whole line without its end, NULL at the end of the file. */
static char *readLine(FILE *file, char **buffer, size_t *size) {
    size_t length = 0;
    int c;
    while ((c = fgetc(file)) != EOF && c != '\n') {
        if (length + 1 >= *size) {
            size_t newSize = *size ? *size * 2 : 256;
            char *grown = realloc(*buffer, newSize);
            if (!grown) return NULL;
            *buffer = grown;
            *size = newSize;
        }
        (*buffer)[length++] = (char) c;
    }
    if (c == EOF && length == 0) return NULL;
    if (!*buffer) {
        *buffer = malloc(1);
        if (!*buffer) return NULL;
        *size = 1;
    }
    (*buffer)[length] = '\0';
    while (length > 0 && isspace((unsigned char) (*buffer)[length - 1])) (*buffer)[--length] = '\0';
    return *buffer;
}

/* The rest of the line after the keyword, NULL when the line does not start with it. */
static const char *after(const char *line, const char *keyword) {
    size_t length = strlen(keyword);
    if (strncmp(line, keyword, length) != 0 || !isspace((unsigned char) line[length])) return NULL;
    line += length;
    while (isspace((unsigned char) *line)) line++;
    return line;
}

/* Days from 1970-01-01 to the date of the proleptic Gregorian calendar. */
static long daysSince1970(long year, int month, int day) {
    year -= month <= 2;
    long era = (year >= 0 ? year : year - 399) / 400;
    long yearOfEra = year - era * 400;
    long dayOfYear = (153 * (month + (month > 2 ? -3 : 9)) + 2) / 5 + day - 1;
    long dayOfEra = yearOfEra * 365 + yearOfEra / 4 - yearOfEra / 100 + dayOfYear;
    return era * 146097 + dayOfEra - 719468;
}

/* A time line: the time as Julian day and its values; BAD_FILE when it does not fit. */
static int readTime(const char *line, Parameter *parameter) {
    long year;
    int month, day, hour, minute, second, used = 0;
    if (sscanf(line, "%ld-%d-%d %d:%d:%d%n", &year, &month, &day, &hour, &minute, &second, &used) != 6)
        return BAD_FILE;
    if (parameter->dims[0] <= 0 || parameter->dims[1] <= 0) return BAD_FILE;
    double time = 2440587.5 + daysSince1970(year, month, day) + (hour * 3600 + minute * 60 + second) / 86400.0;
    if (parameter->timeCount > 0 && time <= parameter->times[parameter->timeCount - 1]) return BAD_FILE;

    size_t block = (size_t) parameter->dims[0] * parameter->dims[1] * parameter->dims[2];
    double *times = realloc(parameter->times, (parameter->timeCount + 1) * sizeof(double));
    if (!times) return BAD_FILE;
    parameter->times = times;
    float *values = realloc(parameter->values, (parameter->timeCount + 1) * block * sizeof(float));
    if (!values) return BAD_FILE;
    parameter->values = values;
    values += parameter->timeCount * block;

    const char *next = line + used;
    for (size_t i = 0; i < block; i++) {
        char *end;
        double value = strtod(next, &end);
        if (end == next) return BAD_FILE;
        values[i] = (float) value;
        next = end;
    }
    while (isspace((unsigned char) *next)) next++;
    if (*next) return BAD_FILE;
    parameter->times[parameter->timeCount++] = time;
    return OK;
}

static int readLineInto(const char *line, Store *store) {
    const char *rest;
    if ((rest = after(line, "parameter"))) {
        Parameter *parameters = realloc(store->parameters, (store->count + 1) * sizeof(Parameter));
        if (!parameters) return BAD_FILE;
        store->parameters = parameters;
        Parameter *parameter = &parameters[store->count++];
        memset(parameter, 0, sizeof(Parameter));
        copyName(parameter->name, rest);
        parameter->dims[2] = 1;
        return OK;
    }
    if (store->count == 0) return BAD_FILE;
    Parameter *parameter = &store->parameters[store->count - 1];
    if (parameter->timeCount > 0 && !isdigit((unsigned char) line[0])) return BAD_FILE;
    if ((rest = after(line, "unit"))) {
        copyName(parameter->unit, rest);
    } else if ((rest = after(line, "location"))) {
        if (parameter->grid) return BAD_FILE;
        char (*locations)[NAME_LENGTH] = realloc(parameter->locations, (parameter->locationCount + 1) * NAME_LENGTH);
        if (!locations) return BAD_FILE;
        parameter->locations = locations;
        copyName(locations[parameter->locationCount++], rest);
        parameter->dims[0] = parameter->locationCount;
        parameter->dims[1] = 1;
    } else if ((rest = after(line, "grid"))) {
        int used = 0;
        if (parameter->locationCount > 0 || sscanf(rest, "%d %d %n", &parameter->dims[0], &parameter->dims[1], &used) != 2
            || rest[used] || parameter->dims[0] <= 0 || parameter->dims[1] <= 0) return BAD_FILE;
        parameter->grid = 1;
    } else if ((rest = after(line, "layers"))) {
        int used = 0;
        if (sscanf(rest, "%d %n", &parameter->dims[2], &used) != 1 || rest[used] || parameter->dims[2] <= 0) return BAD_FILE;
    } else {
        return readTime(line, parameter);
    }
    return OK;
}

static int readStore(char **fname, Store *store) {
    store->count = 0;
    store->parameters = NULL;
    if (!fname || !fname[0]) return NO_FILE;
    FILE *file = fopen(fname[0], "r");
    if (!file) return NO_FILE;
    char *buffer = NULL;
    size_t size = 0;
    int error = OK;
    char *line;
    while (error == OK && (line = readLine(file, &buffer, &size))) {
        while (isspace((unsigned char) *line)) line++;
        if (*line == '\0' || *line == '#') continue;
        error = readLineInto(line, store);
    }
    if (error == OK && ferror(file)) error = NO_FILE;
    if (error == OK && store->count == 0) error = BAD_FILE;
    for (int i = 0; error == OK && i < store->count; i++) {
        if (!store->parameters[i].grid && store->parameters[i].locationCount == 0) error = BAD_FILE;
    }
    free(buffer);
    fclose(file);
    if (error != OK) freeStore(store);
    return error;
}

/* Whether the name matches the pattern, in which * stands for any text and ? for one character. */
static int matches(const char *pattern, const char *name) {
    if (*pattern == '\0') return *name == '\0';
    if (*pattern == '*') {
        for (;; name++) {
            if (matches(pattern + 1, name)) return 1;
            if (*name == '\0') return 0;
        }
    }
    if (*name == '\0' || (*pattern != '?' && *pattern != *name)) return 0;
    return matches(pattern + 1, name + 1);
}

static Parameter *parameterOf(Store *store, const int *code) {
    if (!code || *code < 1 || *code > store->count) return NULL;
    return &store->parameters[*code - 1];
}

void getdim(char **fname, int *itype, const char *dim, int *pardep, int *timdep, int *locdep,
            int *ndim, int *ierror, const char *option) {
    (void) itype; (void) timdep; (void) locdep; (void) option;
    Store store;
    *ierror = readStore(fname, &store);
    if (*ierror != OK) return;
    if (dim && strcmp(dim, "par") == 0) {
        ndim[0] = 1;
        ndim[1] = store.count;
    } else if (dim && (strcmp(dim, "tim") == 0 || strcmp(dim, "loc") == 0)) {
        Parameter *parameter = parameterOf(&store, pardep);
        if (!parameter) {
            *ierror = UNKNOWN_PARAMETER;
        } else if (dim[0] == 't') {
            ndim[0] = 1;
            ndim[1] = parameter->timeCount;
        } else {
            ndim[0] = 3;
            ndim[1] = parameter->grid ? parameter->dims[0] : parameter->locationCount;
            ndim[2] = parameter->grid ? parameter->dims[1] : 1;
            ndim[3] = parameter->dims[2];
        }
    } else {
        *ierror = UNKNOWN_NAME;
    }
    freeStore(&store);
}

void getpar(char **fname, int *itype, const char *pardef, int *maxdef, int *timdep, int *locdep,
            int *maxlst, int *lang, char *parlst, char *paruni, int *partyp, int *parcod,
            int *nrlst, int *ierror, const char *option) {
    (void) itype; (void) maxdef; (void) timdep; (void) locdep; (void) lang; (void) option;
    Store store;
    *nrlst = 0;
    *ierror = readStore(fname, &store);
    if (*ierror != OK) return;
    for (int i = 0; i < store.count && *ierror == OK; i++) {
        Parameter *parameter = &store.parameters[i];
        if (!matches(pardef ? pardef : "*", parameter->name)) continue;
        if (*nrlst >= *maxlst) {
            *ierror = OUT_OF_RANGE;
            break;
        }
        memcpy(parlst + *nrlst * NAME_LENGTH, parameter->name, NAME_LENGTH);
        memcpy(paruni + *nrlst * NAME_LENGTH, parameter->unit, NAME_LENGTH);
        partyp[*nrlst] = parameter->grid ? 2 : 1;
        parcod[*nrlst] = i + 1;
        (*nrlst)++;
    }
    if (*ierror == OK && *nrlst == 0) *ierror = UNKNOWN_NAME;
    freeStore(&store);
}

void getloc(char **fname, int *itype, const char *locdef, int *maxdef, int *pardep, int *timdep,
            int *maxlst, char *loclst, int *loctyp, int *locnr, int *nrlst, int *ierror,
            const char *option) {
    (void) itype; (void) maxdef; (void) timdep; (void) option;
    Store store;
    *nrlst = 0;
    *ierror = readStore(fname, &store);
    if (*ierror != OK) return;
    Parameter *parameter = parameterOf(&store, pardep);
    if (!parameter) {
        *ierror = UNKNOWN_PARAMETER;
    } else if (!parameter->grid) {
        /* the cells of a grid have no names: a grid parameter lists none */
        for (int i = 0; i < parameter->locationCount; i++) {
            if (!matches(locdef ? locdef : "*", parameter->locations[i])) continue;
            if (*nrlst >= *maxlst) {
                *ierror = OUT_OF_RANGE;
                break;
            }
            memcpy(loclst + *nrlst * NAME_LENGTH, parameter->locations[i], NAME_LENGTH);
            loctyp[*nrlst] = 1;
            locnr[*nrlst] = i + 1;
            (*nrlst)++;
        }
        if (*ierror == OK && *nrlst == 0) *ierror = UNKNOWN_NAME;
    }
    freeStore(&store);
}

void gettme(char **fname, int *itype, double *timdef, int *maxdef, int *pardep, int *locdep,
            int *maxlst, double *timlst, int *timtyp, int *nrlst, int *ierror, const char *option) {
    (void) itype; (void) maxdef; (void) locdep; (void) option;
    Store store;
    *nrlst = 0;
    *ierror = readStore(fname, &store);
    if (*ierror != OK) return;
    Parameter *parameter = parameterOf(&store, pardep);
    if (!parameter) {
        *ierror = UNKNOWN_PARAMETER;
    } else {
        for (int i = 0; i < parameter->timeCount; i++) {
            double time = parameter->times[i];
            if (time < timdef[0] || time > timdef[1]) continue;
            if (*nrlst >= *maxlst) {
                *ierror = OUT_OF_RANGE;
                break;
            }
            timlst[*nrlst] = time;
            timtyp[*nrlst] = 0;
            (*nrlst)++;
        }
    }
    freeStore(&store);
}

void getmat(char **fname, int *itype, int *parcod, int *loc, double *tim, float *misval,
            int *i3gl, int *maxdim, float *xdata, int *ierror, const char *option) {
    (void) itype; (void) i3gl; (void) option;
    Store store;
    *ierror = readStore(fname, &store);
    if (*ierror != OK) return;
    Parameter *parameter = parameterOf(&store, parcod);
    if (!parameter) {
        *ierror = UNKNOWN_PARAMETER;
        freeStore(&store);
        return;
    }
    size_t perTime = 1;
    for (int d = 0; d < 3; d++) {
        int first = loc[3 * d], last = loc[3 * d + 1], step = loc[3 * d + 2];
        if (first < 1 || last < first || last > parameter->dims[d] || step < 1) *ierror = OUT_OF_RANGE;
        else perTime *= (size_t) ((last - first) / step + 1);
    }
    int timeStep = (int) lround(tim[2]);
    if (timeStep < 1) timeStep = 1;
    size_t count = 0;
    for (int t = 0, inRange = 0; *ierror == OK && t < parameter->timeCount; t++) {
        if (parameter->times[t] < tim[0] || parameter->times[t] > tim[1]) continue;
        if (inRange++ % timeStep == 0) count += perTime;
    }
    if (*ierror == OK && count > (size_t) *maxdim) *ierror = OUT_OF_RANGE;
    if (*ierror != OK) {
        freeStore(&store);
        return;
    }

    size_t block = (size_t) parameter->dims[0] * parameter->dims[1] * parameter->dims[2];
    size_t n = 0;
    for (int t = 0, inRange = 0; t < parameter->timeCount; t++) {
        if (parameter->times[t] < tim[0] || parameter->times[t] > tim[1]) continue;
        if (inRange++ % timeStep != 0) continue;
        const float *values = parameter->values + t * block;
        for (int k = loc[6]; k <= loc[7]; k += loc[8]) {
            for (int j = loc[3]; j <= loc[4]; j += loc[5]) {
                for (int i = loc[0]; i <= loc[1]; i += loc[2]) {
                    float value = values[((size_t) (k - 1) * parameter->dims[1] + (j - 1)) * parameter->dims[0] + (i - 1)];
                    xdata[n++] = isnan(value) ? *misval : value;
                }
            }
        }
    }
    freeStore(&store);
}

void closal(char **fname, int *ierror) {
    (void) fname;
    *ierror = OK;
}
