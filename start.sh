#!/usr/bin/env bash
# The start: the vault server stand-in (stubs/pam-server) on 127.0.0.1, then the app in Robolectric
# following a steps file. Usage: bash start.sh [STEPS_FILE] [DATA_FILE] [PORT]
set -euo pipefail
cd "$(dirname "$0")"
steps=$(realpath "${1:-start-steps.example.txt}")
data=$(realpath "${2:-stubs/pam-server/example-data.json}")
port=${3:-8443}

mvn -q -B install -DskipTests
mvn -q -B -pl app dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/start.classpath
mvn -q -B -pl stubs/pam-server exec:java -Dpam.data="$data" -Dpam.port="$port" > stubs/pam-server/target/server.log 2>&1 &
server=$!
trap 'kill $server 2>/dev/null || true' EXIT
for _ in $(seq 1 60); do grep -q "pam-server: https" stubs/pam-server/target/server.log 2>/dev/null && break; sleep 1; done

java -Drobolectric.usePreinstrumentedJars=false -Drobolectric.graphicsMode=NATIVE -Dpam.steps="$steps" \
  -Dpam.server.log=stubs/pam-server/target/server.log \
  -cp "app/target/test-classes:app/target/classes:$(cat app/target/start.classpath)" start.StartRun
