#!/bin/sh
# A small stand-in model for the example region: reads the common adapter's column file ($1)
# and writes the discharge Q = 10 * H of each column ($2); missing values (-999) stay missing.
awk '/^#/ { gsub("H.obs", "Q.obs"); print; next }
	{ printf "%s", $1; for (i = 2; i <= NF; i++) printf " %s", ($i == -999 ? -999 : 10 * $i); print "" }' "$1" > "$2"
