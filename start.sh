#!/bin/sh
# Starts the stand-in face-match and photo servers, then the MIDlet suite in MicroEmulator's window
# on the large device, the camera seeing stubs/camera.png. Builds first if there is no build. The
# server stops when the emulator closes.
cd "$(dirname "$0")"
export LC_ALL=C.UTF-8
[ -f target/facesearch-1.0.jar ] || mvn -q -B -DskipTests package || exit 1
port=${PORT:-8089}
java -cp stubs/target/classes stubs.StandInServer "$port" stubs/gallery &
server=$!
java -cp "stubs/target/classes:stubs/target/lib/*" \
    -Dcamera.picture=stubs/camera.png \
    -Dvideo.snapshot.encodings="encoding=jpeg encoding=png" \
    -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$port" \
    org.microemu.app.Main --device org/microemu/device/large/device.xml \
    --appclasspath target/facesearch-1.0.jar FaceSearchMidlet
kill $server
