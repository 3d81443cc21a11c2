/*
 * Stand-in for the native NEFIS 5 library (libnefis5), which no registry serves. It exports the
 * Fortran routines that nl.ixvodex.lib.nefis.NefisLib5 binds, as NefisLib5 binds them on Linux:
 * the names its SelectFortranName makes of the decorated ones ("_CRENEF@36" gives "crenef_": the
 * leading underscore dropped, up to the '@', lowercase, an underscore added), every argument by
 * reference, and the hidden length of each string argument
 * (size_t) appended after the last argument, in argument order. String arguments are
 * blank-padded to their hidden length; names are compared without trailing blanks.
 * Unlike libnefis (nefis.c), one descriptor stands for a data file and its definition file
 * together: CRENEF opens both, CLSNEF closes both, and every other routine takes that descriptor
 * (its first entry holds the definition file's slot, its second the data file's).
 *
 * What it does: the same as nefis.c, with the storage code and the plain text layout of
 * nefis_store.h, so that the same model files serve both libraries. CRENEF opens existing files,
 * for reading (access "r", writing values is then refused) or for update ("u"); the coding
 * argument is not used, the files being text. GETELT/GETELS hand out the values of the selected
 * cells of an element of a group, PUTELT/PUTELS store them and write the data file at once; the
 * inquiry routines answer from what the files hold. NEFERR gives the text of the return code of
 * the last routine called (and prints it on standard error when its first argument is not 0).
 * It does not read or write the binary files of the real library, and it cannot create files
 * (access "c") or define elements, cells or groups or create groups in a data file (the Java code
 * binds no such routines): the files are made beforehand in the stand-in's layout.
 */
#include "nefis_store.h"

#define DEF(fd) (fd)
#define DAT(fd) ((fd) + 1)

static int last_error;
static char last_file[4096];

/* Every routine but NEFERR returns through here, so NEFERR can tell of its return code. */
static int done(int err) {
    last_error = err;
    last_file[0] = '\0';
    return err;
}

static int open_failed(int err, const char *name, size_t lname) {
    done(err);
    arg_str(last_file, sizeof(last_file), name, lname);
    return err;
}

static const char *error_text(int err) {
    switch (err) {
    case 0: return "no error";
    case NF_END: return "no more groups or attributes";
    case NF_OPEN: return "file cannot be opened or written";
    case NF_LAYOUT: return "file or record not in the stand-in's layout";
    case NF_DESCRIPTOR: return "descriptor not of open files, or too many files open";
    case NF_GROUP: return "no such group in the data file";
    case NF_GROUPDEF: return "no such group definition";
    case NF_CELL: return "no such cell definition";
    case NF_ELEMENT: return "no such element, or not in the group's cell";
    case NF_BUFFER: return "buffer too small";
    case NF_INDEX: return "cell selection or order outside the group";
    case NF_NODATA: return "cell of the element never written";
    case NF_NOFREEDIM: return "group has no free dimension";
    case NF_ACCESS: return "access mode not r or u, or writing files opened for reading";
    default: return "unknown error";
    }
}

/* ---- both files ------------------------------------------------------------------------ */

int crenef_(int *fd, const char *datnam, const char *defnam, const char *coding, const char *access,
            size_t ldat, size_t ldef, size_t lcoding, size_t laccess) {
    char mode[2];
    int readonly, err;
    (void) coding;
    (void) lcoding;
    arg_str(mode, sizeof(mode), access, laccess);
    if (mode[0] == '\0' || !strchr("rRuU", mode[0])) return done(NF_ACCESS);
    readonly = mode[0] == 'r' || mode[0] == 'R';
    if ((err = open_file(DEF(fd), defnam, ldef, 1, readonly)) != 0) return open_failed(err, defnam, ldef);
    if ((err = open_file(DAT(fd), datnam, ldat, 0, readonly)) != 0) {
        close_file(DEF(fd), 1);
        return open_failed(err, datnam, ldat);
    }
    return done(0);
}

int clsnef_(int *fd) {
    int def = close_file(DEF(fd), 1), dat = close_file(DAT(fd), 0);
    return done(def != 0 ? def : dat);
}

/* The message is the return code and its meaning, and the file that failed to open. */
int neferr_(int *print, char *message, size_t lmessage) {
    char text[sizeof(last_file) + 128];
    snprintf(text, sizeof(text), "%d: %s%s%s", last_error, error_text(last_error), last_file[0] ? ": " : "", last_file);
    put_str(message, lmessage, text);
    if (*print) fprintf(stderr, "%s\n", text);
    return 0;
}

/* ---- data file ------------------------------------------------------------------------- */

int flsdat_(int *fd) {
    return done(flush_data(DAT(fd)));
}

int gethdt_(int *fd, char *header, size_t lheader) {
    return done(header_of(DAT(fd), 0, header, lheader));
}

int inqfst_(int *fd, char *grpnam, char *grpdef, size_t lgrp, size_t ldef) {
    return done(group_at(DAT(fd), grpnam, grpdef, lgrp, ldef, 1));
}

int inqnxt_(int *fd, char *grpnam, char *grpdef, size_t lgrp, size_t ldef) {
    return done(group_at(DAT(fd), grpnam, grpdef, lgrp, ldef, 0));
}

int inqdat_(int *fd, const char *grpnam, char *grpdef, size_t lgrp, size_t ldef) {
    return done(definition_of_group(DAT(fd), grpnam, grpdef, lgrp, ldef));
}

int inqfia_(int *fd, const char *grpnam, char *attnam, int *value, size_t lgrp, size_t latt) {
    return done(int_attribute(DAT(fd), grpnam, attnam, value, lgrp, latt, 1));
}

int inqnia_(int *fd, const char *grpnam, char *attnam, int *value, size_t lgrp, size_t latt) {
    return done(int_attribute(DAT(fd), grpnam, attnam, value, lgrp, latt, 0));
}

int inqfra_(int *fd, const char *grpnam, char *attnam, float *value, size_t lgrp, size_t latt) {
    return done(real_attribute(DAT(fd), grpnam, attnam, value, lgrp, latt, 1));
}

int inqnra_(int *fd, const char *grpnam, char *attnam, float *value, size_t lgrp, size_t latt) {
    return done(real_attribute(DAT(fd), grpnam, attnam, value, lgrp, latt, 0));
}

int inqfsa_(int *fd, const char *grpnam, char *attnam, char *value, size_t lgrp, size_t latt, size_t lval) {
    return done(string_attribute(DAT(fd), grpnam, attnam, value, lgrp, latt, lval, 1));
}

int inqnsa_(int *fd, const char *grpnam, char *attnam, char *value, size_t lgrp, size_t latt, size_t lval) {
    return done(string_attribute(DAT(fd), grpnam, attnam, value, lgrp, latt, lval, 0));
}

/* ---- definition file ------------------------------------------------------------------- */

int flsdef_(int *fd) {
    return done(flush_definition(DEF(fd)));
}

int gethdf_(int *fd, char *header, size_t lheader) {
    return done(header_of(DEF(fd), 1, header, lheader));
}

int inqcel_(int *fd, const char *celnam, int *nelems, char *elmnms, size_t lcel, size_t lelm) {
    return done(cell_elements(DEF(fd), celnam, nelems, elmnms, lcel, lelm));
}

int inqgrp_(int *fd, const char *grpdef, char *celnam, int *grpndm, int *grpdms, int *grpord, size_t ldef, size_t lcel) {
    return done(group_definition(DEF(fd), grpdef, celnam, grpndm, grpdms, grpord, ldef, lcel));
}

int inqelm_(int *fd, const char *elmnam, char *elmtyp, int *nbytsg, char *elmqty, char *elmunt, char *elmdes,
            int *elmndm, int *elmdms, size_t lnam, size_t ltyp, size_t lqty, size_t lunt, size_t ldes) {
    return done(element_definition(DEF(fd), elmnam, elmtyp, nbytsg, elmqty, elmunt, elmdes, elmndm, elmdms, lnam, ltyp, lqty, lunt, ldes));
}

int inqmxi_(int *fd, const char *grpnam, int *maxi, size_t lgrp) {
    return done(free_dimension_count(DEF(fd), DAT(fd), grpnam, maxi, lgrp));
}

/* ---- element values -------------------------------------------------------------------- */

int getelt_(int *fd, const char *grpnam, const char *elmnam, int *uindex, int *usrord, int *buflen, void *buffer,
            size_t lgrp, size_t lelm) {
    return done(access_values(DEF(fd), DAT(fd), grpnam, lgrp, elmnam, lelm, uindex, usrord, *buflen < 0 ? 0 : *buflen, buffer));
}

int putelt_(int *fd, const char *grpnam, const char *elmnam, int *uindex, int *usrord, void *buffer,
            size_t lgrp, size_t lelm) {
    return done(access_values(DEF(fd), DAT(fd), grpnam, lgrp, elmnam, lelm, uindex, usrord, -1, buffer));
}

/* The character buffer's own length counts as a hidden length, after those of the names. */
int getels_(int *fd, const char *grpnam, const char *elmnam, int *uindex, int *usrord, int *buflen, char *buffer,
            size_t lgrp, size_t lelm, size_t lbuf) {
    (void) lbuf;
    return done(access_values(DEF(fd), DAT(fd), grpnam, lgrp, elmnam, lelm, uindex, usrord, *buflen < 0 ? 0 : *buflen,
                              (unsigned char *) buffer));
}

/*
 * NefisLib5.putStringElements hands over a second descriptor after the first, as for the library
 * with a descriptor for each file; here the first stands for both files and the second is not read.
 */
int putels_(int *fd, int *second, const char *grpnam, const char *elmnam, int *uindex, int *usrord, char *buffer,
            size_t lgrp, size_t lelm, size_t lbuf) {
    (void) second;
    (void) lbuf;
    return done(access_values(DEF(fd), DAT(fd), grpnam, lgrp, elmnam, lelm, uindex, usrord, -1, (unsigned char *) buffer));
}
