#!/bin/bash
# Starts the app on this machine: the game server's stand-in (stubs/game_server.py, with this script's
# options), then the app in its host (src/test/java/com/valvira/panda/AppHost.java); stops the
# stand-in after. LAUNCHES=2 starts the app twice.
cd "$(dirname "$0")" || exit 1
python3 stubs/game_server.py "$@" &
server=$!
trap 'kill $server' EXIT
sleep 1
mvn -B -q test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false -Dlaunches="${LAUNCHES:-1}"
