#!/usr/bin/env bash
# Runs the app under Robolectric as its Android host, against the stand-in server on this machine (README: Run).
#   ./run.sh                 the launcher activity; remote-control keys from standard input, one a line
#   ./run.sh COMPONENT       another activity by explicit intent, as `am start -n` does
#   ./run.sh --server        only the stand-in server (port 8765)
set -euo pipefail
cd "$(dirname "$0")"
# The hidden string that the stand-in native library and the stand-in server share: a setting for this machine.
export APPJNI_STRING_1="${APPJNI_STRING_1:-local-$(hostname)}"
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/test-classpath.txt -Dmdep.includeScope=test >&2
cp="target/test-classes:target/classes:$(cat target/test-classpath.txt)"
if [ "${1:-}" = "--server" ]; then
  exec java -cp "$cp" stubs.server.StandInServer
fi
exec java -Drobolectric.usePreinstrumentedJars=false -Djava.library.path=target/native -cp "$cp" host.HostRunner "$@"
