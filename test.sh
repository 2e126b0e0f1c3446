#!/bin/sh
# Builds and runs the tests. Maven resolves all it needs first, on the network; the tests then run
# offline inside a private network namespace with only the loopback up, so that the Jini multicast
# of the directory test never leaves this machine. Arguments go to Maven (e.g. -Dtest=NameTest).
set -e
cd "$(dirname "$0")"
mvn -B -q test -Dtest=none -Dsurefire.failIfNoSpecifiedTests=false
mvn -B -q dependency:get -Dartifact=org.apache.maven.surefire:surefire-junit4:3.5.2
if [ "$(id -u)" = 0 ]; then root=; else root=-r; fi
exec unshare $root -n -u sh -c 'ip link set lo up && hostname localhost && exec mvn -o -B test "$@"' sh "$@"
