#!/bin/sh
# Runs the backend's stand-in alone on 127.0.0.1 (port 8080, or the first argument).
set -e
cd "$(dirname "$0")/../.."
python3 tools/aar-prep.py >/dev/null
mvn -B -q test-compile
exec mvn -B -q org.codehaus.mojo:exec-maven-plugin:3.5.0:java -Dexec.classpathScope=test \
  -Dexec.mainClass=stub.server.StubServerKt -Dexec.args="${1:-8080}"
