#!/usr/bin/env bash
# Makes the stand-in cloud server's self-signed certificate for every host in stubs/hosts, in one PKCS12
# store that holds the key and, as a trusted entry, the certificate: the test JVM's key and trust store.
set -euo pipefail
store=$1/stub-tls.p12
[ "$store" -nt stubs/hosts ] && exit 0
san=$(sed 's/#.*//' stubs/hosts | awk '{for (i = 2; i <= NF; i++) printf ",dns:%s", $i}')
rm -f "$store"
keytool -genkeypair -keystore "$store" -storepass stubpass -alias stub -keyalg RSA -keysize 2048 \
  -validity 3650 -dname CN=cloud-stub -ext "san=ip:127.0.0.1$san"
keytool -exportcert -keystore "$store" -storepass stubpass -alias stub -file "$1/stub-tls.cer"
keytool -importcert -noprompt -keystore "$store" -storepass stubpass -alias stub-ca -file "$1/stub-tls.cer"
