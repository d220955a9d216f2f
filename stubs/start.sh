#!/usr/bin/env bash
# Starts the app here: the stand-in API server (stubs/server) with a key pair made now, then the app
# under Robolectric (stubs/run/AppRun.java), with the app's server names pointing at this machine
# through a hosts file and the key trusted through the JVM's trust-store settings. Ports 80 and 443:
# run as root. Pass --store-version 2.0 to see the "new version" dialog.
set -euo pipefail
cd "$(dirname "$0")/.."
run=target/run
rm -rf "$run" target/screens && mkdir -p "$run"

mvn -B -q test-compile dependency:build-classpath -Dmdep.includeArtifactIds=gson -Dmdep.outputFile="$run/gson.txt"

keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 2 -dname CN=maps.googleapis.com \
    -ext san=dns:maps.googleapis.com,dns:play.google.com,dns:beta.museumguide.example \
    -keystore "$run/server.p12" -storetype PKCS12 -storepass changeit 2>/dev/null
keytool -exportcert -alias stub -keystore "$run/server.p12" -storepass changeit -file "$run/server.cer" 2>/dev/null
keytool -importcert -noprompt -alias stub -file "$run/server.cer" \
    -keystore "$run/trust.p12" -storetype PKCS12 -storepass changeit 2>/dev/null
printf '127.0.0.1 localhost beta.museumguide.example maps.googleapis.com play.google.com heritage.example\n::1 localhost\n' > "$run/hosts"

touch "$run/server.out"
java -cp "$(cat "$run/gson.txt")" stubs/server/ApiServer.java --keystore "$run/server.p12" --storepass changeit \
    --log "$run/api-log.jsonl" "$@" > "$run/server.out" 2>&1 &
server=$!
trap 'kill $server 2>/dev/null' EXIT
until grep -q '^ApiServer:' "$run/server.out"; do
    kill -0 $server 2>/dev/null || { cat "$run/server.out"; exit 1; }
    sleep 1
done
cat "$run/server.out"

mvn -B -q surefire:test -Dtest=AppRun -Dsurefire.failIfNoSpecifiedTests=false \
    -Dapp.jvm.args="-Djdk.net.hosts.file=$PWD/$run/hosts -Djavax.net.ssl.trustStore=$PWD/$run/trust.p12 -Djavax.net.ssl.trustStorePassword=changeit -Djavax.net.ssl.trustStoreType=PKCS12"
echo "Screens: target/screens/; API log: $run/api-log.jsonl"
