#!/bin/sh
# Builds the native stand-ins in this folder (one C file a library, see README) into the folder
# given as first argument: name.c becomes libname.so.
set -e
out="$1"
mkdir -p "$out"
for src in "$(dirname "$0")"/*.c; do
  [ -f "$src" ] || continue
  name=$(basename "$src" .c)
  gcc -shared -fPIC -O2 -Wall -o "$out/lib$name.so" "$src" -lm
done
# The launcher stand-ins (name.sh, shell scripts) are copied as the executable name.
for src in "$(dirname "$0")"/*Launcher.sh; do
  [ -f "$src" ] || continue
  cp "$src" "$out/$(basename "$src" .sh)" && chmod +x "$out/$(basename "$src" .sh)"
done
