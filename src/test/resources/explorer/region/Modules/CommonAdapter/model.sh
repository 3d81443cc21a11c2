#!/bin/sh
# A small stand-in model for the example region: reads the common adapter's column file ($1)
# and writes the discharge Q = 10 * H of each column ($2); missing values (-999) stay missing.
awk '/^#/ { gsub("H.obs", "Q.obs"); print; next }
	{ printf "%s", $1; for (i = 2; i <= NF; i++) printf " %s", ($i == -999 ? -999 : 10 * $i); print "" }' "$1" > "$2"
# The model's state at time0 ($3, yyyyMMddHHmm): its last output line, listed in a PI state file in the adapter's
# import folder (export), which the adapter saves as the warm state of the module instance.
tail -n 1 "$2" > "$(dirname "$2")/state.txt"
mkdir -p "$(dirname "$0")/export"
echo "$3" | sed 's/\(....\)\(..\)\(..\)\(..\)\(..\)/<State xmlns="http:\/\/www.ixvodex.nl\/fews\/PI" version="1.2"><stateId>warm<\/stateId><dateTime date="\1-\2-\3" time="\4:\5:00"\/><stateLoc type="file"><readLocation>state.txt<\/readLocation><writeLocation>state.txt<\/writeLocation><\/stateLoc><\/State>/' > "$(dirname "$0")/export/state.xml"
