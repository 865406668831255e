#!/usr/bin/env bash
# The start: runs the API server's stand-in (stubs/ApiServer.java) on 127.0.0.1 and the app under
# Robolectric, its host here (host/AppHost.kt), with MyApplication.baseUrl pointed at the stand-in.
# PORT sets the stand-in's port (8089).
set -euo pipefail
cd "$(dirname "$0")"
PORT=${PORT:-8089}
mvn -q -DskipTests test-compile
java stubs/ApiServer.java "$PORT" stubs/versions.tsv &
server=$!
trap 'kill $server' EXIT
until (exec 3<>"/dev/tcp/127.0.0.1/$PORT") 2>/dev/null; do sleep 0.2; done
mvn -q exec:exec@start -DbaseUrl="http://127.0.0.1:$PORT"
