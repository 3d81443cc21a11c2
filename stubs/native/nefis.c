/*
 * Stand-in for the native NEFIS library (libnefis), which no registry serves. It exports the
 * Fortran routines that nl.ixvodex.lib.nefis.NefisLib binds, as NefisLib binds them on Linux:
 * lowercase names with a trailing underscore, every argument by reference, and the hidden length
 * of each string argument (size_t) appended after the last argument, in argument order. String
 * arguments are blank-padded to their hidden length; names are compared without trailing blanks.
 *
 * What it does: it keeps a NEFIS definition file (elements, cells, group definitions) and a NEFIS
 * data file (groups, their attributes and the values of their elements per cell) in its own plain
 * text layout, which nefis_store.h describes together with the return codes: the storage code
 * this library shares with nefis5.c (the stand-in for libnefis5). Opening reads a file into
 * memory; GETELT/GETELS hand out the values of the selected cells of an element of a group,
 * PUTELT/PUTELS store them and write the data file at once (so flushing has nothing pending and
 * both close routines only release the descriptor); the inquiry routines answer from what the
 * files hold. It does not read or write the binary files of the real library, and it cannot
 * define elements, cells or groups or create groups in a data file (the Java code binds no such
 * routines): the files are made beforehand in this layout.
 */
#include "nefis_store.h"

/* ---- data file ------------------------------------------------------------------------- */

/* The stand-in's files are text, so their coding is neutral. */
static int open_coded(int *fds, const char *fname, char *coding, size_t lfname, size_t lcoding, int isdef) {
    int err = open_file(fds, fname, lfname, isdef, 0);
    if (err == 0) put_str(coding, lcoding, "N");
    return err;
}

int opndat_(int *fds, const char *fname, char *coding, size_t lfname, size_t lcoding) {
    return open_coded(fds, fname, coding, lfname, lcoding, 0);
}

int clsdat_(int *fds) {
    return close_file(fds, 0);
}

int cldtnf_(int *fds) {
    return close_file(fds, 0);
}

int flsdat_(int *fds) {
    return flush_data(fds);
}

int gethdt_(int *fds, char *header, size_t lheader) {
    return header_of(fds, 0, header, lheader);
}

int inqfst_(int *fds, char *grpnam, char *grpdef, size_t lgrp, size_t ldef) {
    return group_at(fds, grpnam, grpdef, lgrp, ldef, 1);
}

int inqnxt_(int *fds, char *grpnam, char *grpdef, size_t lgrp, size_t ldef) {
    return group_at(fds, grpnam, grpdef, lgrp, ldef, 0);
}

int inqdat_(int *fds, const char *grpnam, char *grpdef, size_t lgrp, size_t ldef) {
    return definition_of_group(fds, grpnam, grpdef, lgrp, ldef);
}

int inqfia_(int *fds, const char *grpnam, char *attnam, int *value, size_t lgrp, size_t latt) {
    return int_attribute(fds, grpnam, attnam, value, lgrp, latt, 1);
}

int inqnia_(int *fds, const char *grpnam, char *attnam, int *value, size_t lgrp, size_t latt) {
    return int_attribute(fds, grpnam, attnam, value, lgrp, latt, 0);
}

int inqfra_(int *fds, const char *grpnam, char *attnam, float *value, size_t lgrp, size_t latt) {
    return real_attribute(fds, grpnam, attnam, value, lgrp, latt, 1);
}

int inqnra_(int *fds, const char *grpnam, char *attnam, float *value, size_t lgrp, size_t latt) {
    return real_attribute(fds, grpnam, attnam, value, lgrp, latt, 0);
}

int inqfsa_(int *fds, const char *grpnam, char *attnam, char *value, size_t lgrp, size_t latt, size_t lval) {
    return string_attribute(fds, grpnam, attnam, value, lgrp, latt, lval, 1);
}

int inqnsa_(int *fds, const char *grpnam, char *attnam, char *value, size_t lgrp, size_t latt, size_t lval) {
    return string_attribute(fds, grpnam, attnam, value, lgrp, latt, lval, 0);
}

/* ---- definition file ------------------------------------------------------------------- */

int opndef_(int *fds, const char *fname, char *coding, size_t lfname, size_t lcoding) {
    return open_coded(fds, fname, coding, lfname, lcoding, 1);
}

int clsdef_(int *fds) {
    return close_file(fds, 1);
}

int cldfnf_(int *fds) {
    return close_file(fds, 1);
}

int flsdef_(int *fds) {
    return flush_definition(fds);
}

int gethdf_(int *fds, char *header, size_t lheader) {
    return header_of(fds, 1, header, lheader);
}

int inqcel_(int *fds, const char *celnam, int *nelems, char *elmnms, size_t lcel, size_t lelm) {
    return cell_elements(fds, celnam, nelems, elmnms, lcel, lelm);
}

int inqgrp_(int *fds, const char *grpdef, char *celnam, int *grpndm, int *grpdms, int *grpord, size_t ldef, size_t lcel) {
    return group_definition(fds, grpdef, celnam, grpndm, grpdms, grpord, ldef, lcel);
}

int inqelm_(int *fds, const char *elmnam, char *elmtyp, int *nbytsg, char *elmqty, char *elmunt, char *elmdes,
            int *elmndm, int *elmdms, size_t lnam, size_t ltyp, size_t lqty, size_t lunt, size_t ldes) {
    return element_definition(fds, elmnam, elmtyp, nbytsg, elmqty, elmunt, elmdes, elmndm, elmdms, lnam, ltyp, lqty, lunt, ldes);
}

int inqmxi_(int *deffds, int *datfds, const char *grpnam, int *maxi, size_t lgrp) {
    return free_dimension_count(deffds, datfds, grpnam, maxi, lgrp);
}

/* ---- element values -------------------------------------------------------------------- */

int getelt_(int *deffds, int *datfds, const char *grpnam, const char *elmnam, int *uindex, int *usrord, int *buflen, void *buffer,
            size_t lgrp, size_t lelm) {
    return access_values(deffds, datfds, grpnam, lgrp, elmnam, lelm, uindex, usrord, *buflen < 0 ? 0 : *buflen, buffer);
}

int putelt_(int *deffds, int *datfds, const char *grpnam, const char *elmnam, int *uindex, int *usrord, void *buffer,
            size_t lgrp, size_t lelm) {
    return access_values(deffds, datfds, grpnam, lgrp, elmnam, lelm, uindex, usrord, -1, buffer);
}

/* The character buffer's own length counts as a hidden length, after those of the names. */
int getels_(int *deffds, int *datfds, const char *grpnam, const char *elmnam, int *uindex, int *usrord, int *buflen, char *buffer,
            size_t lgrp, size_t lelm, size_t lbuf) {
    (void) lbuf;
    return access_values(deffds, datfds, grpnam, lgrp, elmnam, lelm, uindex, usrord, *buflen < 0 ? 0 : *buflen, (unsigned char *) buffer);
}

int putels_(int *deffds, int *datfds, const char *grpnam, const char *elmnam, int *uindex, int *usrord, char *buffer,
            size_t lgrp, size_t lelm, size_t lbuf) {
    (void) lbuf;
    return access_values(deffds, datfds, grpnam, lgrp, elmnam, lelm, uindex, usrord, -1, (unsigned char *) buffer);
}
