#!/usr/bin/env bash
# Starts the app: the stand-in backend, then MainActivity under Robolectric (the host), printing the screen.
# Arguments go to com.dorverex.autobuild.LaunchMain (see README).
set -euo pipefail
cd "$(dirname "$0")/.."
mkdir -p target
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/test-cp.txt -Dmdep.includeScope=test \
  > target/start-build.log 2>&1 || { cat target/start-build.log; exit 1; }
exec java -Drobolectric.usePreinstrumentedJars=false -Dmaven.repo.local="${MAVEN_REPO:-$HOME/.m2/repository}" \
  -cp "target/test-classes:target/classes:$(cat target/test-cp.txt)" com.dorverex.autobuild.LaunchMain "$@"
