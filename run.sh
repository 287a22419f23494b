#!/bin/bash
# Builds the game and starts it in MicroEmulator's window (240x320) with game.jad.
# Where no display is set, it starts Xvfb on :99 (apt-get install -y xvfb) and uses that.
# Extra JAD lines (e.g. DemoMode: ON) can be given as arguments.
set -e
cd "$(dirname "$0")"
mvn -q -DskipTests package
mvn -q dependency:build-classpath -Dmdep.outputFile=cp.txt -Dmdep.includeScope=test
jad=target/run.jad
cp game.jad "$jad"
for line in "$@"; do echo "$line" >> "$jad"; done
if [ -z "$DISPLAY" ]; then
	Xvfb :99 -screen 0 1024x768x24 -nolisten tcp &
	export DISPLAY=:99
	sleep 1
fi
exec java -cp "$(cat cp.txt):target/classes" org.microemu.app.Main \
	--resizableDevice 240 320 frame.GameMIDlet --propertiesjad "$jad"
