/*
 * Stand-in for the native pcomkh dike-overtopping library, which no registry serves. It exports
 * the functions LibPcOverslag binds through JNA and does NOT compute overtopping: no wave run-up,
 * no overtopping discharge, no design (crest) height and no iterations. It keeps the parameter
 * values and dike profile points it is given, so that reading a value back returns what was set,
 * and a computation sets the two results the adapter reads (5, design height; 11, overtopping
 * rate) to 0. Inputs it cannot take (a parameter number outside its table, a value that is not a
 * finite number, fewer than two profile points, more points than it holds) make PCOBereken
 * return 1 and set both results to NaN; the text of PCOGet_Commentaar says what was wrong.
 */
#include <math.h>
#include <stdio.h>
#include <string.h>

#define PCO_NPARAMS 64
#define PCO_NPOINTS 1000
#define PCO_DESIGN_HEIGHT 5
#define PCO_OVERTOPPING_RATE 11

static double params[PCO_NPARAMS];
static double profileX[PCO_NPOINTS], profileZ[PCO_NPOINTS], profileR[PCO_NPOINTS];
static int npoints = 0;
static int probabilistic = 0;
static int bypassIterations = 0;
static char inputError[256] = "";
static char comment[512] = "";

static void noteError(const char *text)
{
    /* Only the first fault is kept until the inputs are checked again. */
    if (inputError[0] == '\0') {
        snprintf(inputError, sizeof inputError, "%s", text);
    }
}

void PCOSet_ParameterValue(int ivar, double val)
{
    char text[128];
    if (ivar < 0 || ivar >= PCO_NPARAMS) {
        snprintf(text, sizeof text, "parameter %d is outside 0..%d", ivar, PCO_NPARAMS - 1);
        noteError(text);
        return;
    }
    if (!isfinite(val)) {
        snprintf(text, sizeof text, "parameter %d is not a finite number", ivar);
        noteError(text);
    }
    params[ivar] = val;
}

double PCOGet_ParameterValue(int ivar)
{
    if (ivar < 0 || ivar >= PCO_NPARAMS) {
        return NAN;
    }
    return params[ivar];
}

void PCOAddDijkProfielPunt(double xr, double zr, double ruw)
{
    if (npoints >= PCO_NPOINTS) {
        noteError("too many dike profile points");
        return;
    }
    if (!isfinite(xr) || !isfinite(zr) || !isfinite(ruw)) {
        noteError("a dike profile point is not a finite number");
    }
    profileX[npoints] = xr;
    profileZ[npoints] = zr;
    profileR[npoints] = ruw;
    npoints++;
}

void PCOClearAllDijkProfielPunten(void)
{
    npoints = 0;
}

void PCOSet_Probabilistisch(int OnderdeelVanProbabilistischBerekening)
{
    probabilistic = OnderdeelVanProbabilistischBerekening != 0;
}

void PCOSet_ByPassIteraties(int ByPass)
{
    bypassIterations = ByPass != 0;
}

void PCOCheckParameters(void)
{
    if (npoints < 2) {
        noteError("fewer than two dike profile points");
    }
    if (inputError[0] != '\0') {
        snprintf(comment, sizeof comment, "Stand-in pcomkh: input error: %s", inputError);
    } else {
        comment[0] = '\0';
    }
}

int PCOBereken(void)
{
    int result;
    PCOCheckParameters();
    if (inputError[0] != '\0') {
        params[PCO_DESIGN_HEIGHT] = NAN;
        params[PCO_OVERTOPPING_RATE] = NAN;
        result = 1;
    } else {
        params[PCO_DESIGN_HEIGHT] = 0.0;
        params[PCO_OVERTOPPING_RATE] = 0.0;
        snprintf(comment, sizeof comment,
                 "Stand-in pcomkh: no overtopping computed (%d profile points, %s, %s)", npoints,
                 probabilistic ? "probabilistic" : "deterministic",
                 bypassIterations ? "iterations bypassed" : "iterations asked");
        result = 0;
    }
    /* The inputs of the next computation are checked afresh. */
    inputError[0] = '\0';
    return result;
}

const char *PCOGet_Commentaar(void)
{
    return comment;
}
