#!/usr/bin/env bash
# The app's start: runs both server stand-ins (stubs/standin) as processes, then the app's launcher
# in its host (Robolectric), logs in with a seeded account (ACCOUNT/PASSWORD, default alice/123456),
# prints the visible texts of the first screen and leaves its picture in target/start.png.
set -euo pipefail
cd "$(dirname "$0")"
mvn -q compile dependency:build-classpath -DincludeScope=runtime -Dmdep.outputFile=target/cp.txt
CP="target/classes:$(cat target/cp.txt)"
java -Djava.awt.headless=true -cp "$CP" standin.ImServer 8092 &
IM=$!
java -cp "$CP" standin.KsServer 8889 &
KS=$!
trap 'kill $IM $KS' EXIT
sleep 2
mvn -q test -Dtest=AppRun -Dsurefire.failIfNoSpecifiedTests=false \
  -Dim.server=http://127.0.0.1:8092 -Dks.server=http://127.0.0.1:8889 \
  -Daccount="${ACCOUNT:-alice}" -Dpassword="${PASSWORD:-123456}"
