#!/bin/sh
# Stand-in for the native Master Controller launcher <bin>/linux/mcLauncher (not served by a
# registry). McLauncher only checks that it exists and takes the installation's bin
# directory from its path; run, this script starts the launcher's Java port (McLauncher, which runs
# McLauncherStub) with the installation's JRE <bin>/linux/jre and the jars in <bin>.
bin=$(cd "$(dirname "$0")/.." && pwd)
exec "$bin/linux/jre/bin/java" -Djava.library.path="$bin/linux" -cp "$bin/*" nl.ixvodex.fews.master.mastercontroller.McLauncher "$@"
