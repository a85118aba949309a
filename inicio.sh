#!/bin/bash
# Starts Klika on a phone played by Robolectric, with the servers' stand-in (stubs/server) on loopback.
# Type words on standard input (see README.md); `salir` ends it.
cd "$(dirname "$0")"
puerto=${KLIKA_PUERTO:-8765}
python3 -m http.server --bind 127.0.0.1 --directory stubs/server "$puerto" >/dev/null 2>&1 &
servidor=$!
trap 'kill $servidor' EXIT
mvn -q -B test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=klika.cu.Inicio \
    -Dklika.servidor="http://127.0.0.1:$puerto"
