#!/bin/sh
# Builds the stand-ins for the native libraries the server loads through JNI
# (Utils.EasyEncoderJNI -> libEasyEncoder.so, Utils.WorldcardAddressJNI -> libWorldcardAddress.so)
# into stubs/native/build/. Start the server or tests with -Djava.library.path=<that folder>.
# Needs gcc and a JDK (JAVA_HOME, or the JDK of the javac on PATH).
set -eu

HERE=$(cd "$(dirname "$0")" && pwd)
OUT="$HERE/build"

if [ -z "${JAVA_HOME:-}" ]; then
    JAVAC=$(command -v javac) || { echo "javac not found; set JAVA_HOME" >&2; exit 1; }
    JAVA_HOME=$(dirname "$(dirname "$(readlink -f "$JAVAC")")")
fi
if [ ! -f "$JAVA_HOME/include/jni.h" ]; then
    echo "jni.h not found under $JAVA_HOME/include; set JAVA_HOME to a JDK" >&2
    exit 1
fi

mkdir -p "$OUT"
for name in EasyEncoder WorldcardAddress; do
    gcc -shared -fPIC -O2 -Wall -Wextra -std=c99 \
        -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
        -o "$OUT/lib$name.so" "$HERE/$name.c"
    echo "built $OUT/lib$name.so"
done
