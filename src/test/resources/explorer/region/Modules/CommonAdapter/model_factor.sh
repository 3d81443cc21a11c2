#!/bin/sh
# The calibration model of the example region: as model.sh, Q = factor * H, the factor read from the
# exported module parameters ($3, pi_parameters form: the doubleData of the parameter "factor").
f=$(tr -d '\n' < "$3" | sed 's:.*"factor"[^>]*>[^>]*>[^>]*doubleData[^>]*>\([^<]*\)<.*:\1:')
awk -v f="$f" '/^#/ { gsub("H.obs", "Q.obs"); print; next }
	{ printf "%s", $1; for (i = 2; i <= NF; i++) printf " %s", ($i == -999 ? -999 : f * $i); print "" }' "$1" > "$2"
