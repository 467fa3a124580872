#!/bin/sh
# Starts one MIDlet of the suite in MicroEmulator, as a phone user runs it, for example
#   ./start.sh syrilix.GMidlet
# Build first (mvn package). JAVA_OPTS carries the stand-ins' settings (see README.md).
cd "$(dirname "$0")" || exit 1
fs="$HOME/.microemulator/filesystem"
mkdir -p "$fs/c:/other" "$fs/root1"
exec java -Duser.home="$HOME" $JAVA_OPTS -cp "target/SyriLix-stubs.jar:target/lib/*" org.microemu.app.Main \
    --device org/microemu/device/large/device.xml \
    --propertiesjad target/SyriLix.jad --appclasspath target/SyriLix.jar \
    --impl org.microemu.cldc.file.FileSystem --rms file "$@"
