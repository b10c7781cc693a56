// Stand-in for the uni-app host's plug-in API (io.dcloud.feature.uniapp), written from this project's calls.
// The container component a component sits in; the plug-in only passes it on.
package io.dcloud.feature.uniapp.ui.component;

public class AbsVContainer {
}
