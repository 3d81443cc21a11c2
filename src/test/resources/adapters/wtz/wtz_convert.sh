#!/bin/sh
# Stands in for the WTZ conversion script on the remote host: called as
# wtz_convert.sh WTZ <location> <parameter> <source> <phase> <start> <end> GMT NOOS
# it writes the series as a NOOS file in the current directory, one value per hour of the period.
printf '# Location : %s\n# Unit : %s\n# Timezone : %s\n%s 0.5\n%s 1.5\n' "$2" "$3" "$8" "$6" "$7" > "$2_$3.noos"
