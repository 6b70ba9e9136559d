#!/bin/bash
# Starts the config server stand-in and a page server on this machine, then the app in a window
# (under Xvfb when there is no display). usage: ./run.sh [configs folder] [app name] [client id]
set -u
cd "$(dirname "$0")"
[ -f target/client-app-0.1.jar ] || mvn -q -B package -DskipTests || exit 1
java stubs/ConfigServer.java 8443 "${1:-stubs/configs/with-splash}" &
servers=$!
python3 -m http.server 8080 --bind localhost --directory stubs/site >/dev/null 2>&1 &
servers="$servers $!"
trap 'kill $servers 2>/dev/null' EXIT
sleep 3
app=(java -Dclient.configHost=localhost:8443 -Djavax.net.ssl.trustStore=stubs/config-server.p12
     -Djavax.net.ssl.trustStorePassword=changeit -jar target/client-app-0.1.jar "${2:-Client App}" ${3:+"$3"})
if [ -n "${DISPLAY:-}" ]; then "${app[@]}"; else xvfb-run -a -s "-screen 0 1280x800x24" "${app[@]}"; fi
