#!/usr/bin/env bash
# Makes the TLS key material of the fleet server stand-in, if missing or if stubs/hosts changed:
# target/server/server.p12 (key store), truststore.p12 (for the JVM's javax.net.ssl.trustStore,
# password changeit) and server.pem (key and certificate for the Python server).
set -euo pipefail

ROOT="$(cd "$(dirname "${BASH_SOURCE[0]}")/../.." && pwd)"
DIR="${FLEET_CERT_DIR:-$ROOT/target/server}"
PASS=changeit

mkdir -p "$DIR"
exec 9>"$DIR/.lock"
flock 9

# Every name of stubs/hosts, then localhost and the loopback address.
SAN="$(awk '!/^#/ && NF >= 2 && $2 != "localhost" { print "dns:" $2 }' "$ROOT/stubs/hosts" | paste -sd, -),dns:localhost,ip:127.0.0.1"

if [ -f "$DIR/server.p12" ] && [ -f "$DIR/truststore.p12" ] && [ -f "$DIR/server.pem" ] \
        && [ "$(cat "$DIR/san.txt" 2>/dev/null)" = "$SAN" ]; then
    exit 0
fi

TMP="$(mktemp -d "$DIR/tmp.XXXXXX")"
trap 'rm -rf "$TMP"' EXIT
# Runs a tool quietly, showing its output only when it fails.
quiet() { "$@" >"$TMP/log" 2>&1 || { cat "$TMP/log" >&2; return 1; }; }

quiet keytool -genkeypair -alias fleet -keyalg RSA -keysize 2048 -validity 3650 \
    -dname "CN=fleet stand-in" -ext "SAN=$SAN" \
    -keystore "$TMP/server.p12" -storetype PKCS12 -storepass "$PASS" -keypass "$PASS"
quiet keytool -exportcert -rfc -alias fleet -keystore "$TMP/server.p12" -storepass "$PASS" \
    -file "$TMP/server.crt"
quiet keytool -importcert -noprompt -alias fleet -file "$TMP/server.crt" \
    -keystore "$TMP/truststore.p12" -storetype PKCS12 -storepass "$PASS"
quiet openssl pkcs12 -in "$TMP/server.p12" -passin "pass:$PASS" -nodes -out "$TMP/server.pem"
printf '%s' "$SAN" > "$TMP/san.txt"

for f in server.p12 server.crt truststore.p12 server.pem san.txt; do
    mv -f "$TMP/$f" "$DIR/$f"
done
echo "cert.sh: made the fleet stand-in's certificate in $DIR" >&2
