#!/bin/sh
# Stand-in for the native Forecasting Shell launcher <bin>/linux/fssLauncher (not served by a
# registry). FssLauncher only checks that it exists and takes the installation's bin
# directory from its path; run, this script starts the launcher's Java port (FssLauncher, which runs
# FssLauncherStub) with the installation's JRE <bin>/linux/jre and the jars in <bin>.
bin=$(cd "$(dirname "$0")/.." && pwd)
exec "$bin/linux/jre/bin/java" -Djava.library.path="$bin/linux" -cp "$bin/*" nl.ixvodex.fews.system.shellserver.FssLauncher "$@"
