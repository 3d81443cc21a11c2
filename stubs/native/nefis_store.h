/*
 * Storage shared by the native NEFIS stand-ins nefis.c (libnefis, a definition file and a data file
 * each with its own descriptor) and nefis5.c (libnefis5, one descriptor for both files): it reads
 * and writes the stand-ins' plain text layout of NEFIS definition and data files and answers the
 * routines from them. Static functions only, so that each library built from a C file that
 * includes it exports nothing but its own routines. A descriptor here is an int array whose first
 * entry is the number of an open file's slot (0: none).
 *
 * Layout: text, one record a line, fields separated by tabs (\t, \n, \r and \\ escaped in text).
 * Definition file, first line "NEFIS stand-in definition file", then records
 *   E  name  type  bytes-per-value  quantity  unit  description  dim1 [.. dim5]
 *        type INTEGER or LOGICAL (2, 4 or 8 bytes), REAL (4 or 8), COMPLEX (8 or 16), CHARACTER
 *   C  cell-name  element-name ...
 *   G  group-definition-name  cell-name  dim1 [.. dim5]       a last dimension 0 is the free one
 * Data file, first line "NEFIS stand-in data file", then records
 *   G  group-name  group-definition-name
 *   A  group-name  INTEGER|REAL|CHARACTER  attribute-name  value
 *   V  group-name  element-name  cell-number  value ...
 *        cell-number counts from 1, the first group dimension fastest; the values are those of
 *        the whole element (first element dimension fastest), decimal for INTEGER and LOGICAL,
 *        reals with the fewest digits that read back the same (a COMPLEX value is two numbers),
 *        CHARACTER as text without trailing blanks.
 * Return codes: 0 success, 1 no more groups or attributes, negative numbers for errors (see NF_).
 */
#ifndef NEFIS_STORE_H
#define NEFIS_STORE_H

#define _POSIX_C_SOURCE 200809L
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <stdint.h>

#define MAXFILES 64
#define MAXDIM 5
#define NAMELEN 64
#define TEXTLEN 256

#define NF_END 1               /* no more groups / attributes */
#define NF_OPEN (-1)           /* file cannot be opened or written */
#define NF_LAYOUT (-2)         /* file or record not in the stand-in's layout */
#define NF_DESCRIPTOR (-3)     /* descriptor not of an open file of the right kind, or too many files */
#define NF_GROUP (-4)          /* no such group in the data file */
#define NF_GROUPDEF (-5)       /* no such group definition */
#define NF_CELL (-6)           /* no such cell definition */
#define NF_ELEMENT (-7)        /* no such element, or not in the group's cell */
#define NF_BUFFER (-8)         /* buffer too small */
#define NF_INDEX (-9)          /* cell selection or order outside the group */
#define NF_NODATA (-10)        /* cell of the element never written */
#define NF_NOFREEDIM (-11)     /* group has no free dimension */
#define NF_ACCESS (-12)        /* access mode not known, or writing a file opened for reading */

static const char *DEF_HEADER = "NEFIS stand-in definition file";
static const char *DAT_HEADER = "NEFIS stand-in data file";

typedef struct { char name[NAMELEN], type[NAMELEN]; int nbytsg; char qty[TEXTLEN], unit[TEXTLEN], desc[TEXTLEN]; int ndim, dims[MAXDIM]; } Element;
typedef struct { char name[NAMELEN]; int nelm; char (*elms)[NAMELEN]; } Cell;
typedef struct { char name[NAMELEN], cell[NAMELEN]; int ndim, dims[MAXDIM]; } GroupDef;
typedef struct { char name[NAMELEN], def[NAMELEN]; } Group;
typedef struct { char group[NAMELEN], kind[NAMELEN], name[NAMELEN]; char *value; } Attribute;
typedef struct { char group[NAMELEN], elm[NAMELEN]; int cell, ntok; char **tok; } Values;

typedef struct {
    int used, isdef, readonly;
    char *path;
    char header[TEXTLEN];
    Element *elms; int nelms;
    Cell *cells; int ncells;
    GroupDef *gdefs; int ngdefs;
    Group *groups; int ngroups;
    Attribute *attrs; int nattrs;
    Values *vals; int nvals;
    int groupCursor, attrCursor[3];
} NefisFile;

static NefisFile files[MAXFILES];

#define GROW(arr, n) ((arr) = realloc((arr), sizeof(*(arr)) * ((n) + 1)), memset(&(arr)[n], 0, sizeof(*(arr))), &(arr)[(n)++])

/* ---- strings --------------------------------------------------------------------------- */

/* A Fortran string argument as a C string: up to its length or a zero byte, no trailing blanks. */
static void arg_str(char *dst, size_t size, const char *src, size_t len) {
    size_t n = 0;
    while (n < len && src[n] != '\0') n++;
    while (n > 0 && src[n - 1] == ' ') n--;
    if (n >= size) n = size - 1;
    memmove(dst, src, n);
    dst[n] = '\0';
}

/* Writes a C string into a Fortran string argument, blank-padded to its length. */
static void put_str(char *dst, size_t len, const char *src) {
    size_t n = strlen(src);
    if (n > len) n = len;
    memcpy(dst, src, n);
    memset(dst + n, ' ', len - n);
}

static void copy_name(char *dst, size_t size, const char *src) {
    snprintf(dst, size, "%s", src);
}

static void unescape(char *s) {
    char *d = s;
    for (; *s; s++) {
        if (*s == '\\' && s[1]) {
            s++;
            *d++ = *s == 't' ? '\t' : *s == 'n' ? '\n' : *s == 'r' ? '\r' : *s;
        } else *d++ = *s;
    }
    *d = '\0';
}

static void write_escaped(FILE *out, const char *s) {
    for (; *s; s++) {
        if (*s == '\t') fputs("\\t", out);
        else if (*s == '\n') fputs("\\n", out);
        else if (*s == '\r') fputs("\\r", out);
        else if (*s == '\\') fputs("\\\\", out);
        else fputc(*s, out);
    }
}

static int to_int(const char *s, long *v) {
    char *end;
    if (*s == '\0') return 0;
    *v = strtol(s, &end, 10);
    return *end == '\0';
}

/* ---- files ----------------------------------------------------------------------------- */

static NefisFile *file_of(const int *fds, int isdef) {
    int slot = fds[0] - 1;
    if (slot < 0 || slot >= MAXFILES || !files[slot].used || files[slot].isdef != isdef) return NULL;
    return &files[slot];
}

static void release(NefisFile *f) {
    int i;
    for (i = 0; i < f->ncells; i++) free(f->cells[i].elms);
    for (i = 0; i < f->nattrs; i++) free(f->attrs[i].value);
    for (i = 0; i < f->nvals; i++) {
        int j;
        for (j = 0; j < f->vals[i].ntok; j++) free(f->vals[i].tok[j]);
        free(f->vals[i].tok);
    }
    free(f->elms); free(f->cells); free(f->gdefs); free(f->groups); free(f->attrs); free(f->vals);
    free(f->path);
    memset(f, 0, sizeof(*f));
}

static int valid_type(const char *type, int nbytsg) {
    if (!strcmp(type, "INTEGER") || !strcmp(type, "LOGICAL")) return nbytsg == 2 || nbytsg == 4 || nbytsg == 8;
    if (!strcmp(type, "REAL")) return nbytsg == 4 || nbytsg == 8;
    if (!strcmp(type, "COMPLEX")) return nbytsg == 8 || nbytsg == 16;
    if (!strcmp(type, "CHARACTER")) return nbytsg > 0;
    return 0;
}

/* Dimensions from fields; a 0 is allowed only as the last one, and only where free is set. */
static int read_dims(char **fld, int n, int free, int *ndim, int *dims) {
    int i;
    long v;
    if (n < 1 || n > MAXDIM) return 0;
    for (i = 0; i < n; i++) {
        if (!to_int(fld[i], &v) || v < 0 || (v == 0 && !(free && i == n - 1))) return 0;
        dims[i] = (int) v;
    }
    *ndim = n;
    return 1;
}

static int parse_record(NefisFile *f, char **fld, int n) {
    long v;
    int i;
    if (f->isdef && !strcmp(fld[0], "E") && n >= 8) {
        Element *e = GROW(f->elms, f->nelms);
        copy_name(e->name, NAMELEN, fld[1]);
        copy_name(e->type, NAMELEN, fld[2]);
        copy_name(e->qty, TEXTLEN, fld[4]);
        copy_name(e->unit, TEXTLEN, fld[5]);
        copy_name(e->desc, TEXTLEN, fld[6]);
        if (!to_int(fld[3], &v)) return 0;
        e->nbytsg = (int) v;
        return valid_type(e->type, e->nbytsg) && read_dims(fld + 7, n - 7, 0, &e->ndim, e->dims);
    }
    if (f->isdef && !strcmp(fld[0], "C") && n >= 3) {
        Cell *c = GROW(f->cells, f->ncells);
        copy_name(c->name, NAMELEN, fld[1]);
        c->nelm = n - 2;
        c->elms = calloc((size_t) c->nelm, NAMELEN);
        for (i = 0; i < c->nelm; i++) copy_name(c->elms[i], NAMELEN, fld[2 + i]);
        return 1;
    }
    if (f->isdef && !strcmp(fld[0], "G") && n >= 4) {
        GroupDef *g = GROW(f->gdefs, f->ngdefs);
        copy_name(g->name, NAMELEN, fld[1]);
        copy_name(g->cell, NAMELEN, fld[2]);
        return read_dims(fld + 3, n - 3, 1, &g->ndim, g->dims);
    }
    if (!f->isdef && !strcmp(fld[0], "G") && n == 3) {
        Group *g = GROW(f->groups, f->ngroups);
        copy_name(g->name, NAMELEN, fld[1]);
        copy_name(g->def, NAMELEN, fld[2]);
        return 1;
    }
    if (!f->isdef && !strcmp(fld[0], "A") && n == 5) {
        Attribute *a = GROW(f->attrs, f->nattrs);
        copy_name(a->group, NAMELEN, fld[1]);
        copy_name(a->kind, NAMELEN, fld[2]);
        copy_name(a->name, NAMELEN, fld[3]);
        a->value = strdup(fld[4]);
        return !strcmp(a->kind, "INTEGER") || !strcmp(a->kind, "REAL") || !strcmp(a->kind, "CHARACTER");
    }
    if (!f->isdef && !strcmp(fld[0], "V") && n >= 4) {
        Values *r = GROW(f->vals, f->nvals);
        copy_name(r->group, NAMELEN, fld[1]);
        copy_name(r->elm, NAMELEN, fld[2]);
        if (!to_int(fld[3], &v) || v < 1) return 0;
        r->cell = (int) v;
        r->ntok = n - 4;
        r->tok = calloc((size_t) (r->ntok > 0 ? r->ntok : 1), sizeof(char *));
        for (i = 0; i < r->ntok; i++) r->tok[i] = strdup(fld[4 + i]);
        return 1;
    }
    return 0;
}

static int load(NefisFile *f) {
    FILE *in = fopen(f->path, "r");
    char *line = NULL;
    size_t cap = 0;
    ssize_t len;
    int first = 1, ok = 1;
    if (!in) return NF_OPEN;
    while (ok && (len = getline(&line, &cap, in)) >= 0) {
        char **fld;
        int n = 1, i;
        char *p;
        while (len > 0 && (line[len - 1] == '\n' || line[len - 1] == '\r')) line[--len] = '\0';
        if (first) {
            ok = !strcmp(line, f->isdef ? DEF_HEADER : DAT_HEADER);
            copy_name(f->header, TEXTLEN, line);
            first = 0;
            continue;
        }
        if (len == 0) continue;
        for (p = line; *p; p++) if (*p == '\t') n++;
        fld = malloc(sizeof(char *) * (size_t) n);
        fld[0] = line;
        for (i = 1, p = line; *p; p++) if (*p == '\t') { *p = '\0'; fld[i++] = p + 1; }
        for (i = 0; i < n; i++) unescape(fld[i]);
        ok = parse_record(f, fld, n);
        free(fld);
    }
    free(line);
    fclose(in);
    return first || !ok ? NF_LAYOUT : 0;
}

static int save(NefisFile *f) {
    FILE *out = fopen(f->path, "w");
    int i, j;
    if (!out) return NF_OPEN;
    fprintf(out, "%s\n", DAT_HEADER);
    for (i = 0; i < f->ngroups; i++) fprintf(out, "G\t%s\t%s\n", f->groups[i].name, f->groups[i].def);
    for (i = 0; i < f->nattrs; i++) {
        fprintf(out, "A\t%s\t%s\t%s\t", f->attrs[i].group, f->attrs[i].kind, f->attrs[i].name);
        write_escaped(out, f->attrs[i].value);
        fputc('\n', out);
    }
    for (i = 0; i < f->nvals; i++) {
        fprintf(out, "V\t%s\t%s\t%d", f->vals[i].group, f->vals[i].elm, f->vals[i].cell);
        for (j = 0; j < f->vals[i].ntok; j++) {
            fputc('\t', out);
            write_escaped(out, f->vals[i].tok[j]);
        }
        fputc('\n', out);
    }
    return fclose(out) == 0 ? 0 : NF_OPEN;
}

static int open_file(int *fds, const char *name, size_t lname, int isdef, int readonly) {
    char path[4096];
    int slot, err;
    for (slot = 0; slot < MAXFILES && files[slot].used; slot++) ;
    if (slot == MAXFILES) return NF_DESCRIPTOR;
    arg_str(path, sizeof(path), name, lname);
    files[slot].used = 1;
    files[slot].isdef = isdef;
    files[slot].readonly = readonly;
    files[slot].path = strdup(path);
    err = load(&files[slot]);
    if (err != 0) {
        release(&files[slot]);
        return err;
    }
    fds[0] = slot + 1;
    return 0;
}

static int close_file(int *fds, int isdef) {
    NefisFile *f = file_of(fds, isdef);
    if (!f) return NF_DESCRIPTOR;
    release(f);
    fds[0] = 0;
    return 0;
}

/* ---- lookups --------------------------------------------------------------------------- */

static Element *find_element(NefisFile *def, const char *name) {
    int i;
    for (i = 0; i < def->nelms; i++) if (!strcmp(def->elms[i].name, name)) return &def->elms[i];
    return NULL;
}

static Cell *find_cell(NefisFile *def, const char *name) {
    int i;
    for (i = 0; i < def->ncells; i++) if (!strcmp(def->cells[i].name, name)) return &def->cells[i];
    return NULL;
}

static GroupDef *find_groupdef(NefisFile *def, const char *name) {
    int i;
    for (i = 0; i < def->ngdefs; i++) if (!strcmp(def->gdefs[i].name, name)) return &def->gdefs[i];
    return NULL;
}

static Group *find_group(NefisFile *dat, const char *name) {
    int i;
    for (i = 0; i < dat->ngroups; i++) if (!strcmp(dat->groups[i].name, name)) return &dat->groups[i];
    return NULL;
}

static Values *find_values(NefisFile *dat, const char *group, const char *elm, int cell) {
    int i;
    for (i = 0; i < dat->nvals; i++)
        if (dat->vals[i].cell == cell && !strcmp(dat->vals[i].group, group) && !strcmp(dat->vals[i].elm, elm)) return &dat->vals[i];
    return NULL;
}

/* Cells per step of the free (last) dimension of a group definition. */
static int free_stride(const GroupDef *g) {
    int d, stride = 1;
    for (d = 0; d < g->ndim - 1; d++) stride *= g->dims[d];
    return stride;
}

/* The highest index written in the free dimension of a group. */
static int free_count(NefisFile *dat, const Group *grp, const GroupDef *g) {
    int i, maxcell = 0;
    for (i = 0; i < dat->nvals; i++)
        if (!strcmp(dat->vals[i].group, grp->name) && dat->vals[i].cell > maxcell) maxcell = dat->vals[i].cell;
    return maxcell == 0 ? 0 : (maxcell - 1) / free_stride(g) + 1;
}

/* ---- values ---------------------------------------------------------------------------- */

static int element_values(const Element *e) {
    int d, n = 1;
    for (d = 0; d < e->ndim; d++) n *= e->dims[d];
    return n;
}

static int parts(const Element *e) {
    return !strcmp(e->type, "COMPLEX") ? 2 : 1;
}

/* The text values of one cell into the caller's buffer. */
static int to_binary(const Element *e, char **tok, unsigned char *out) {
    int n = element_values(e) * parts(e), size = e->nbytsg / parts(e), i;
    for (i = 0; i < n; i++, out += size) {
        char *end;
        if (!strcmp(e->type, "CHARACTER")) {
            put_str((char *) out, (size_t) size, tok[i]);
        } else if (!strcmp(e->type, "INTEGER") || !strcmp(e->type, "LOGICAL")) {
            long long v = strtoll(tok[i], &end, 10);
            int16_t v2 = (int16_t) v; int32_t v4 = (int32_t) v; int64_t v8 = (int64_t) v;
            if (*tok[i] == '\0' || *end != '\0') return NF_LAYOUT;
            memcpy(out, size == 2 ? (void *) &v2 : size == 4 ? (void *) &v4 : (void *) &v8, (size_t) size);
        } else {
            double v = strtod(tok[i], &end);
            float f = (float) v;
            if (*tok[i] == '\0' || *end != '\0') return NF_LAYOUT;
            memcpy(out, size == 4 ? (void *) &f : (void *) &v, (size_t) size);
        }
    }
    return 0;
}

/* One cell of the caller's buffer as text values. */
static void from_binary(const Element *e, const unsigned char *in, Values *r) {
    int n = element_values(e) * parts(e), size = e->nbytsg / parts(e), i;
    char text[64];
    for (i = 0; i < r->ntok; i++) free(r->tok[i]);
    free(r->tok);
    r->ntok = n;
    r->tok = calloc((size_t) n, sizeof(char *));
    for (i = 0; i < n; i++, in += size) {
        if (!strcmp(e->type, "CHARACTER")) {
            char *s = calloc((size_t) size + 1, 1);
            memcpy(s, in, (size_t) size);
            arg_str(s, (size_t) size + 1, s, (size_t) size);
            r->tok[i] = s;
            continue;
        }
        if (!strcmp(e->type, "INTEGER") || !strcmp(e->type, "LOGICAL")) {
            int16_t v2; int32_t v4; int64_t v8;
            memcpy(size == 2 ? (void *) &v2 : size == 4 ? (void *) &v4 : (void *) &v8, in, (size_t) size);
            snprintf(text, sizeof(text), "%lld", size == 2 ? (long long) v2 : size == 4 ? (long long) v4 : (long long) v8);
        } else if (size == 4) {
            /* the fewest digits that read back as the same float */
            float f;
            int digits = 6;
            memcpy(&f, in, 4);
            do snprintf(text, sizeof(text), "%.*g", digits++, f); while (digits <= 9 && strtof(text, NULL) != f);
        } else {
            double v;
            int digits = 15;
            memcpy(&v, in, 8);
            do snprintf(text, sizeof(text), "%.*g", digits++, v); while (digits <= 17 && strtod(text, NULL) != v);
        }
        r->tok[i] = strdup(text);
    }
}

/*
 * GETELT/GETELS (buflen >= 0) and PUTELT/PUTELS (buflen < 0): the cells that uindex selects
 * (start, stop, step for each group dimension), in the order usrord gives (its first dimension
 * fastest), one whole element value after the other in buffer.
 */
static int access_values(int *deffds, int *datfds, const char *grpnam, size_t lgrp, const char *elmnam, size_t lelm,
                         const int *uindex, const int *usrord, long buflen, unsigned char *buffer) {
    NefisFile *def = file_of(deffds, 1), *dat = file_of(datfds, 0);
    char gname[NAMELEN], ename[NAMELEN];
    Group *grp;
    GroupDef *g;
    Cell *cell;
    Element *e;
    int i, d, k, ncells = 1, cellbytes, order[MAXDIM], idx[MAXDIM], stride[MAXDIM], freemax = 0, err;
    if (!def || !dat) return NF_DESCRIPTOR;
    if (buflen < 0 && dat->readonly) return NF_ACCESS;
    arg_str(gname, NAMELEN, grpnam, lgrp);
    arg_str(ename, NAMELEN, elmnam, lelm);
    if (!(grp = find_group(dat, gname))) return NF_GROUP;
    if (!(g = find_groupdef(def, grp->def))) return NF_GROUPDEF;
    if (!(cell = find_cell(def, g->cell))) return NF_CELL;
    if (!(e = find_element(def, ename))) return NF_ELEMENT;
    for (i = 0; i < cell->nelm && strcmp(cell->elms[i], ename); i++) ;
    if (i == cell->nelm) return NF_ELEMENT;
    if (g->dims[g->ndim - 1] == 0) freemax = free_count(dat, grp, g);

    for (d = 0; d < g->ndim; d++) {
        int start = uindex[3 * d], stop = uindex[3 * d + 1], step = uindex[3 * d + 2];
        int size = g->dims[d] > 0 ? g->dims[d] : buflen >= 0 ? freemax : stop;
        if (start < 1 || stop < start || step < 1 || stop > size) return NF_INDEX;
        ncells *= (stop - start) / step + 1;
        stride[d] = d == 0 ? 1 : stride[d - 1] * g->dims[d - 1];
        /* usrord: dimension order, each group dimension once */
        order[d] = usrord[d] - 1;
        if (order[d] < 0 || order[d] >= g->ndim) return NF_INDEX;
        for (k = 0; k < d; k++) if (order[k] == order[d]) return NF_INDEX;
    }
    cellbytes = element_values(e) * e->nbytsg;
    if (buflen >= 0 && (long) ncells * cellbytes > buflen) return NF_BUFFER;

    for (d = 0; d < g->ndim; d++) idx[d] = uindex[3 * d];
    for (k = 0; k < ncells; k++) {
        int cellno = 1;
        Values *r;
        for (d = 0; d < g->ndim; d++) cellno += (idx[d] - 1) * stride[d];
        r = find_values(dat, gname, ename, cellno);
        if (buflen >= 0) {
            if (!r) return NF_NODATA;
            if (r->ntok != element_values(e) * parts(e)) return NF_LAYOUT;
            if ((err = to_binary(e, r->tok, buffer + (long) k * cellbytes)) != 0) return err;
        } else {
            if (!r) {
                r = GROW(dat->vals, dat->nvals);
                copy_name(r->group, NAMELEN, gname);
                copy_name(r->elm, NAMELEN, ename);
                r->cell = cellno;
            }
            from_binary(e, buffer + (long) k * cellbytes, r);
        }
        /* next index, usrord's first dimension fastest */
        for (i = 0; i < g->ndim; i++) {
            d = order[i];
            idx[d] += uindex[3 * d + 2];
            if (idx[d] <= uindex[3 * d + 1]) break;
            idx[d] = uindex[3 * d];
        }
    }
    return buflen >= 0 ? 0 : save(dat);
}

/* ---- data file ------------------------------------------------------------------------- */

static int group_at(int *fds, char *grpnam, char *grpdef, size_t lgrp, size_t ldef, int first) {
    NefisFile *f = file_of(fds, 0);
    if (!f) return NF_DESCRIPTOR;
    if (first) f->groupCursor = 0;
    if (f->groupCursor >= f->ngroups) return NF_END;
    put_str(grpnam, lgrp, f->groups[f->groupCursor].name);
    put_str(grpdef, ldef, f->groups[f->groupCursor].def);
    f->groupCursor++;
    return 0;
}

/* The attributes of one kind (0 INTEGER, 1 REAL, 2 CHARACTER) of a group, one after the other. */
static Attribute *attribute_at(int *fds, const char *grpnam, size_t lgrp, char *attnam, size_t latt, int kind, int first, int *err) {
    static const char *KINDS[] = {"INTEGER", "REAL", "CHARACTER"};
    NefisFile *f = file_of(fds, 0);
    char name[NAMELEN];
    int i;
    *err = NF_DESCRIPTOR;
    if (!f) return NULL;
    arg_str(name, NAMELEN, grpnam, lgrp);
    *err = NF_GROUP;
    if (!find_group(f, name)) return NULL;
    if (first) f->attrCursor[kind] = 0;
    for (i = f->attrCursor[kind]; i < f->nattrs; i++) {
        if (!strcmp(f->attrs[i].group, name) && !strcmp(f->attrs[i].kind, KINDS[kind])) {
            f->attrCursor[kind] = i + 1;
            put_str(attnam, latt, f->attrs[i].name);
            *err = 0;
            return &f->attrs[i];
        }
    }
    f->attrCursor[kind] = f->nattrs;
    *err = NF_END;
    return NULL;
}

static int int_attribute(int *fds, const char *grpnam, char *attnam, int *value, size_t lgrp, size_t latt, int first) {
    int err;
    long v;
    Attribute *a = attribute_at(fds, grpnam, lgrp, attnam, latt, 0, first, &err);
    if (!a) return err;
    if (!to_int(a->value, &v)) return NF_LAYOUT;
    *value = (int) v;
    return 0;
}

static int real_attribute(int *fds, const char *grpnam, char *attnam, float *value, size_t lgrp, size_t latt, int first) {
    int err;
    char *end;
    Attribute *a = attribute_at(fds, grpnam, lgrp, attnam, latt, 1, first, &err);
    if (!a) return err;
    *value = strtof(a->value, &end);
    return *a->value == '\0' || *end != '\0' ? NF_LAYOUT : 0;
}

static int string_attribute(int *fds, const char *grpnam, char *attnam, char *value, size_t lgrp, size_t latt, size_t lval, int first) {
    int err;
    Attribute *a = attribute_at(fds, grpnam, lgrp, attnam, latt, 2, first, &err);
    if (!a) return err;
    put_str(value, lval, a->value);
    return 0;
}

/* FLSDAT: the values are written as they are put, so this writes the file once more. */
static int flush_data(int *fds) {
    NefisFile *f = file_of(fds, 0);
    if (!f) return NF_DESCRIPTOR;
    return f->readonly ? 0 : save(f);
}

/* FLSDEF: the stand-in never changes a definition file, so there is nothing to write. */
static int flush_definition(int *fds) {
    return file_of(fds, 1) ? 0 : NF_DESCRIPTOR;
}

/* GETHDT/GETHDF: the first line of the file. */
static int header_of(int *fds, int isdef, char *header, size_t lheader) {
    NefisFile *f = file_of(fds, isdef);
    if (!f) return NF_DESCRIPTOR;
    put_str(header, lheader, f->header);
    return 0;
}

/* INQDAT: the group definition of a group of the data file. */
static int definition_of_group(int *fds, const char *grpnam, char *grpdef, size_t lgrp, size_t ldef) {
    NefisFile *f = file_of(fds, 0);
    char name[NAMELEN];
    Group *g;
    if (!f) return NF_DESCRIPTOR;
    arg_str(name, NAMELEN, grpnam, lgrp);
    if (!(g = find_group(f, name))) return NF_GROUP;
    put_str(grpdef, ldef, g->def);
    return 0;
}

/* ---- definition file ------------------------------------------------------------------- */

/* INQCEL; nelems: in, the room in elmnms; out, the number of elements of the cell. */
static int cell_elements(int *fds, const char *celnam, int *nelems, char *elmnms, size_t lcel, size_t lelm) {
    NefisFile *f = file_of(fds, 1);
    char name[NAMELEN];
    Cell *c;
    int i, room = *nelems;
    if (!f) return NF_DESCRIPTOR;
    arg_str(name, NAMELEN, celnam, lcel);
    if (!(c = find_cell(f, name))) return NF_CELL;
    for (i = 0; i < c->nelm && i < room; i++) put_str(elmnms + (size_t) i * lelm, lelm, c->elms[i]);
    *nelems = c->nelm;
    return c->nelm > room ? NF_BUFFER : 0;
}

/* INQGRP; grpndm: out, the number of dimensions; grpdms and grpord get one entry for each. */
static int group_definition(int *fds, const char *grpdef, char *celnam, int *grpndm, int *grpdms, int *grpord, size_t ldef, size_t lcel) {
    NefisFile *f = file_of(fds, 1);
    char name[NAMELEN];
    GroupDef *g;
    int d;
    if (!f) return NF_DESCRIPTOR;
    arg_str(name, NAMELEN, grpdef, ldef);
    if (!(g = find_groupdef(f, name))) return NF_GROUPDEF;
    put_str(celnam, lcel, g->cell);
    *grpndm = g->ndim;
    for (d = 0; d < g->ndim; d++) {
        grpdms[d] = g->dims[d];
        grpord[d] = d + 1;   /* the stand-in stores every group with its first dimension fastest */
    }
    return 0;
}

/* INQELM; elmndm: out, the number of dimensions (at most 5); elmdms gets one entry for each. */
static int element_definition(int *fds, const char *elmnam, char *elmtyp, int *nbytsg, char *elmqty, char *elmunt, char *elmdes,
                              int *elmndm, int *elmdms, size_t lnam, size_t ltyp, size_t lqty, size_t lunt, size_t ldes) {
    NefisFile *f = file_of(fds, 1);
    char name[NAMELEN];
    Element *e;
    int d;
    if (!f) return NF_DESCRIPTOR;
    arg_str(name, NAMELEN, elmnam, lnam);
    if (!(e = find_element(f, name))) return NF_ELEMENT;
    put_str(elmtyp, ltyp, e->type);
    *nbytsg = e->nbytsg;
    put_str(elmqty, lqty, e->qty);
    put_str(elmunt, lunt, e->unit);
    put_str(elmdes, ldes, e->desc);
    *elmndm = e->ndim;
    for (d = 0; d < e->ndim; d++) elmdms[d] = e->dims[d];
    return 0;
}

/* INQMXI: the highest index written in the free dimension of a group. */
static int free_dimension_count(int *deffds, int *datfds, const char *grpnam, int *maxi, size_t lgrp) {
    NefisFile *def = file_of(deffds, 1), *dat = file_of(datfds, 0);
    char name[NAMELEN];
    Group *grp;
    GroupDef *g;
    if (!def || !dat) return NF_DESCRIPTOR;
    arg_str(name, NAMELEN, grpnam, lgrp);
    if (!(grp = find_group(dat, name))) return NF_GROUP;
    if (!(g = find_groupdef(def, grp->def))) return NF_GROUPDEF;
    if (g->dims[g->ndim - 1] != 0) return NF_NOFREEDIM;
    *maxi = free_count(dat, grp, g);
    return 0;
}

#endif
