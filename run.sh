#!/usr/bin/env bash
# Builds the MIDlet and starts it in MicroEmulator's window (under xvfb-run -a where there is no display),
# with the stand-ins of stubs/ (compiled into target/test-classes) ahead of MicroEmulator on the classpath.
set -e
cd "$(dirname "$0")"
mvn -q package -DskipTests
mvn -q dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
exec java -cp "target/test-classes:target/quiz.jar:$(cat target/classpath.txt)" org.microemu.app.Main --usesystemclassloader --propertiesjad target/quiz.jad GameMidlet
