/*
 * Stand-in for the native spatial interpolation library "interpolation" (a gfortran build, loaded
 * by nl.ixvodex.fews.adapter.floodmap.FloodMapSpatialInterpolationFortranLinux from
 * java.library.path), which no registry serves. It exports the one function the Java binds,
 * "interpolation", with every argument passed by reference and the lengths of the two file names
 * passed by value at the end, as the binding declares.
 *
 * What it does, in a plain way, from the 22 options that FloodMapSpatialInterpolationOptions
 * fills: for every time step and every output location it takes the input locations that have a
 * value at that time (values from -1000.09 to -999.89 are missing), keeps those within the search
 * radius (option 16), nearest first, at most the number of support stations (option 11), overall
 * or per quadrant (search criteria, option 15), and interpolates:
 *   10  inverse distance: weights 1 / d^power (option 13; power 0 gives the plain mean), a
 *       location at distance 0 takes the value of its station;
 *   6   ordinary kriging with the variogram of options 6-9 (spherical, exponential, gaussian,
 *       power or linear; nugget, sill or slope, range; exponential and gaussian use the range as
 *       practical range, the power variogram uses it as exponent);
 *   7   linear regression on elevation (the third coordinate) for output locations above the
 *       regression elevation (option 10), kriging below it.
 * With value option 2 (option 5) the values are first reduced by their linear regression on
 * elevation, the residuals are interpolated and the trend is added back. Distances are
 * Euclidean on the coordinates times the coordinate scaling factor (option 19, when positive);
 * with the geographic coordinate system (option 14 = 1) they are great-circle distances in metres
 * on the coordinates in degrees. Results below the minimum value (option 12, unless -999.99) are
 * raised to it. Output locations without any station in reach stay missing (-999.99).
 * indexMapBufferOutput gets, per output location, the 1-based numbers of the stations used at the
 * last time step (0 in unused slots). With a debug flag above 0 a short report is written to the
 * debug file.
 *
 * What it does not do: bi-linear (9), Renka and Cline triangulation (11) and grid cell averaging
 * (20, 21) are not computed: the call returns 2 and leaves the outputs missing. Option 17, the
 * extrapolation option (18), the basin data (20, 21), the distance parameters G1-G4, the
 * coordinate file and the index map buffers are not used. Wrong counts or an unknown variogram
 * return 1.
 */
#include <math.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MISSING (-999.99f)

static int is_missing(float v) {
    return isnan(v) || (v >= -1000.09f && v <= -999.89f);
}

static double distance(const float *a, const float *b, int geographic, double scale) {
    if (geographic) {
        const double rad = M_PI / 180.0;
        double lat1 = a[1] * rad, lat2 = b[1] * rad;
        double dlat = lat2 - lat1, dlon = (b[0] - a[0]) * rad;
        double h = sin(dlat / 2) * sin(dlat / 2) + cos(lat1) * cos(lat2) * sin(dlon / 2) * sin(dlon / 2);
        return 2.0 * 6371000.0 * asin(sqrt(h > 1.0 ? 1.0 : h));
    }
    double dx = (b[0] - a[0]) * scale, dy = (b[1] - a[1]) * scale;
    return sqrt(dx * dx + dy * dy);
}

/* semivariance at distance h; type 1 spherical, 2 exponential, 3 gaussian, 4 power, 5 linear */
static double variogram(int type, double nugget, double sill, double range, double h) {
    if (h <= 0.0) return 0.0;
    double r = range > 0.0 ? h / range : 1.0;
    switch (type) {
        case 1: return nugget + sill * (r < 1.0 ? 1.5 * r - 0.5 * r * r * r : 1.0);
        case 2: return nugget + sill * (1.0 - exp(-3.0 * r));
        case 3: return nugget + sill * (1.0 - exp(-3.0 * r * r));
        case 4: return nugget + sill * pow(h, range);
        default: return nugget + sill * h;
    }
}

/* Gaussian elimination with partial pivoting on the n x (n + 1) augmented matrix; 0 if singular */
static int solve(double *m, int n) {
    for (int c = 0; c < n; c++) {
        int p = c;
        for (int r = c + 1; r < n; r++)
            if (fabs(m[r * (n + 1) + c]) > fabs(m[p * (n + 1) + c])) p = r;
        if (fabs(m[p * (n + 1) + c]) < 1e-12) return 0;
        if (p != c)
            for (int k = 0; k <= n; k++) {
                double t = m[c * (n + 1) + k];
                m[c * (n + 1) + k] = m[p * (n + 1) + k];
                m[p * (n + 1) + k] = t;
            }
        for (int r = 0; r < n; r++) {
            if (r == c) continue;
            double f = m[r * (n + 1) + c] / m[c * (n + 1) + c];
            for (int k = c; k <= n; k++) m[r * (n + 1) + k] -= f * m[c * (n + 1) + k];
        }
    }
    for (int r = 0; r < n; r++) m[r * (n + 1) + n] /= m[r * (n + 1) + r];
    return 1;
}

/* least squares value = a + b * elevation over the stations of the list */
static void regression(const int *list, int n, const double *values, const float *coords, double *a, double *b) {
    double sz = 0, sv = 0, szz = 0, szv = 0;
    for (int i = 0; i < n; i++) {
        double z = coords[list[i] * 3 + 2], v = values[list[i]];
        sz += z; sv += v; szz += z * z; szv += z * v;
    }
    double den = n * szz - sz * sz;
    *b = (n > 1 && fabs(den) > 1e-12) ? (n * szv - sz * sv) / den : 0.0;
    *a = n > 0 ? (sv - *b * sz) / n : 0.0;
}

typedef struct { int station; double d; } Candidate;

static int by_distance(const void *x, const void *y) {
    double a = ((const Candidate *) x)->d, b = ((const Candidate *) y)->d;
    return a < b ? -1 : a > b ? 1 : 0;
}

int interpolation(int *pNumberOfTimeSteps, int *pNumberOfInputLocations, int *pNumberOfOutputLocations,
                  float *inputData, float *inputLocationCoordinates, float *outputData,
                  float *outputLocationCoordinates, int *indexMapBufferOutput, float *interpolationOptions,
                  float *xyIndexMapCoords, float *distanceParameters, int *pDebugFlag,
                  char *debugFileName, char *coordinateFile, int *pIndexMapCount, float *indexMapBufferValues,
                  int *indexMapBufferPointer, int *pIndexMapBufferPointerSize, int *indexMapBufferByte,
                  int debugFileNameLength, int coordinateFileNameLength) {
    (void) xyIndexMapCoords; (void) distanceParameters; (void) coordinateFile; (void) pIndexMapCount;
    (void) indexMapBufferValues; (void) indexMapBufferPointer; (void) pIndexMapBufferPointerSize;
    (void) indexMapBufferByte; (void) coordinateFileNameLength;

    const int nt = *pNumberOfTimeSteps, nin = *pNumberOfInputLocations, nout = *pNumberOfOutputLocations;
    const float *opt = interpolationOptions;
    const int method = (int) opt[4], valueOption = (int) opt[5], varType = (int) opt[6];
    const int maxStations = (int) opt[11], perQuadrant = (int) opt[15] == 2, geographic = (int) opt[14] == 1;
    const double nugget = opt[7], sill = opt[8], range = opt[9], regressionElevation = opt[10];
    const double power = opt[13], radius = opt[16] > 0 ? opt[16] : INFINITY;
    const double scale = opt[19] > 0 ? opt[19] : 1.0;
    const float minimum = opt[12];
    int result = 0;

    if (nt < 0 || nin < 0 || nout < 0) return 1;
    if (method == 6 || method == 7) {
        if (varType < 1 || varType > 5) return 1;
    } else if (method != 10) {
        result = 2;
    }
    for (int i = 0; i < nt * nout; i++) outputData[i] = MISSING;
    if (maxStations > 0) memset(indexMapBufferOutput, 0, sizeof(int) * (size_t) nout * (size_t) maxStations);

    Candidate *cand = malloc(sizeof(Candidate) * (size_t) (nin > 0 ? nin : 1));
    int *used = malloc(sizeof(int) * (size_t) (nin > 0 ? nin : 1));
    int *avail = malloc(sizeof(int) * (size_t) (nin > 0 ? nin : 1));
    double *values = malloc(sizeof(double) * (size_t) (nin > 0 ? nin : 1));
    double *m = malloc(sizeof(double) * (size_t) (nin + 2) * (size_t) (nin + 2));
    if (!cand || !used || !avail || !values || !m) result = 3;

    for (int t = 0; t < nt && result == 0; t++) {
        int navail = 0;
        for (int s = 0; s < nin; s++) {
            float v = inputData[t + s * nt];
            values[s] = v;
            if (!is_missing(v)) avail[navail++] = s;
        }
        if (navail == 0) continue;

        /* trend on elevation for value option 2 and for method 7 above the regression elevation */
        double ta = 0.0, tb = 0.0;
        if (valueOption == 2 || method == 7) regression(avail, navail, values, inputLocationCoordinates, &ta, &tb);
        if (valueOption == 2)
            for (int i = 0; i < navail; i++)
                values[avail[i]] -= ta + tb * inputLocationCoordinates[avail[i] * 3 + 2];

        for (int p = 0; p < nout; p++) {
            const float *out = outputLocationCoordinates + p * 3;
            double trend = valueOption == 2 ? ta + tb * out[2] : 0.0;
            double value;

            if (method == 7 && out[2] > regressionElevation) {
                value = ta + tb * out[2];
                if (minimum != MISSING && value < minimum) value = minimum;
                outputData[t + p * nt] = (float) value;
                continue;
            }

            /* support stations: within the radius, nearest first, overall or per quadrant */
            int nc = 0;
            for (int i = 0; i < navail; i++) {
                double d = distance(out, inputLocationCoordinates + avail[i] * 3, geographic, scale);
                if (d <= radius) { cand[nc].station = avail[i]; cand[nc].d = d; nc++; }
            }
            qsort(cand, (size_t) nc, sizeof(Candidate), by_distance);
            int nused = 0;
            if (perQuadrant && maxStations > 0) {
                int perQ = (maxStations + 3) / 4, count[4] = {0, 0, 0, 0};
                for (int i = 0; i < nc; i++) {
                    const float *in = inputLocationCoordinates + cand[i].station * 3;
                    int q = (in[0] >= out[0] ? 0 : 1) + (in[1] >= out[1] ? 0 : 2);
                    if (count[q] < perQ) { count[q]++; used[nused++] = cand[i].station; }
                }
            } else {
                for (int i = 0; i < nc && (maxStations <= 0 || i < maxStations); i++) used[nused++] = cand[i].station;
            }
            if (nused == 0) continue;
            for (int i = 0; i < nused && maxStations > 0 && i < maxStations; i++)
                indexMapBufferOutput[p * maxStations + i] = used[i] + 1;

            if (method == 10) {
                double sw = 0.0, swv = 0.0;
                int exact = -1;
                for (int i = 0; i < nused; i++) {
                    double d = distance(out, inputLocationCoordinates + used[i] * 3, geographic, scale);
                    if (d == 0.0) { exact = used[i]; break; }
                    double w = power == 0.0 ? 1.0 : 1.0 / pow(d, power);
                    sw += w; swv += w * values[used[i]];
                }
                value = exact >= 0 ? values[exact] : swv / sw;
            } else {
                /* ordinary kriging: variogram between the stations, a row of ones for the mean */
                int n = nused + 1;
                for (int i = 0; i < nused; i++) {
                    for (int j = 0; j < nused; j++)
                        m[i * (n + 1) + j] = variogram(varType, nugget, sill, range,
                            distance(inputLocationCoordinates + used[i] * 3, inputLocationCoordinates + used[j] * 3, geographic, scale));
                    m[i * (n + 1) + nused] = 1.0;
                    m[i * (n + 1) + n] = variogram(varType, nugget, sill, range,
                        distance(inputLocationCoordinates + used[i] * 3, out, geographic, scale));
                }
                for (int j = 0; j < nused; j++) m[nused * (n + 1) + j] = 1.0;
                m[nused * (n + 1) + nused] = 0.0;
                m[nused * (n + 1) + n] = 1.0;
                if (!solve(m, n)) continue;
                value = 0.0;
                for (int i = 0; i < nused; i++) value += m[i * (n + 1) + n] * values[used[i]];
            }
            value += trend;
            if (minimum != MISSING && value < minimum) value = minimum;
            outputData[t + p * nt] = (float) value;
        }
    }

    if (*pDebugFlag > 0 && debugFileName != NULL) {
        char name[1024];
        size_t len = debugFileNameLength > 0 ? (size_t) debugFileNameLength : 0;
        if (len >= sizeof(name)) len = sizeof(name) - 1;
        memcpy(name, debugFileName, len);
        name[len] = '\0';
        for (size_t i = strlen(name); i > 0 && name[i - 1] == ' '; i--) name[i - 1] = '\0';
        FILE *f = name[0] ? fopen(name, "w") : NULL;
        if (f != NULL) {
            fprintf(f, "interpolation method %d, value option %d\n", method, valueOption);
            fprintf(f, "time steps %d, input locations %d, output locations %d\n", nt, nin, nout);
            fprintf(f, "result %d\n", result);
            fclose(f);
        }
    }

    free(cand); free(used); free(avail); free(values); free(m);
    return result;
}
