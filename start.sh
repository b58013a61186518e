#!/usr/bin/env bash
# Builds the plugin if needed, puts its jar into plugins/ and starts the stand-in proxy of stubs/,
# whose console is standard input.
set -e
cd "$(dirname "$0")"
jar=target/bsc-1.0.jar
if [ ! -f "$jar" ] || [ -n "$(find pom.xml src stubs -newer "$jar")" ]; then
	mvn -B -q package -DskipTests >&2
fi
mkdir -p plugins
cp "$jar" plugins/bsc.jar
exec java -cp "target/bsc-1.0-stubs.jar:$(cat target/classpath.txt)" net.md_5.bungee.BungeeCord
