#!/usr/bin/env bash
# Starts the services, builds the SDK and runs examples/SurveilExample.java against them.
set -euo pipefail
cd "$(dirname "$0")/.."
bash scripts/services.sh
mvn -q -B compile org.apache.maven.plugins:maven-dependency-plugin:3.6.1:build-classpath \
    -Dmdep.outputFile=target/classpath.txt
java -DEAP_HOME=target -cp "target/classes:$(cat target/classpath.txt)" examples/SurveilExample.java
