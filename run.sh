#!/usr/bin/env bash
# Builds the MIDlet and starts it in MicroEmulator's window (under xvfb-run -a where there is no display),
# with the stand-ins of stubs/ (compiled into target/test-classes) ahead of MicroEmulator on the classpath,
# and the score server stand-in on localhost port $SCORE_PORT (8642 unless set), named by G4RT-Net.
set -e
cd "$(dirname "$0")"
mvn -q package -DskipTests
mvn -q dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
port=${SCORE_PORT:-8642}
java -cp target/test-classes ScoreServer "$port" stubs/pub.dat &
trap 'kill $!' EXIT
{ cat target/quiz.jad; echo "G4RT-Net: http://localhost:$port/"; } > target/run.jad
java -cp "target/test-classes:target/quiz.jar:$(cat target/classpath.txt)" org.microemu.app.Main --usesystemclassloader --propertiesjad target/run.jad GameMidlet
