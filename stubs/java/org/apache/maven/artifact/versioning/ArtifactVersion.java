// Stand-in for Maven's org.apache.maven.artifact.versioning.ArtifactVersion (as Forge's mod info exposes it): a version.
package org.apache.maven.artifact.versioning;

public interface ArtifactVersion {
}
