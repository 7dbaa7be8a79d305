#!/bin/bash
# Starts the instrument simulator, the stand-in for the instrument (see the README): socat makes a
# pseudo-terminal linked at PATH, and the simulator answers on it as instrument 1234.
# Usage: stubs/device/run-simulator.sh [--link PATH]   (default link /dev/ttySIM0)
set -euo pipefail
here="$(cd "$(dirname "$0")" && pwd)"
mvn -B -q -f "$here/../../pom.xml" -pl stubs/device -am compile dependency:build-classpath \
    -Dmdep.outputFile="$here/target/classpath.txt"
args=("$@")
[[ " $* " == *" --link "* ]] || args+=(--link /dev/ttySIM0)
exec java -cp "$here/target/classes:$(cat "$here/target/classpath.txt")" stubs.device.InstrumentSimulator \
    --data "$here/data" "${args[@]}"
