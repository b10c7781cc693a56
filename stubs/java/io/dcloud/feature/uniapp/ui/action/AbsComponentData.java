// Stand-in for the uni-app host's plug-in API (io.dcloud.feature.uniapp), written from this project's calls.
// What the host knows of a component tag when it creates the component: its attributes.
package io.dcloud.feature.uniapp.ui.action;

import io.dcloud.feature.uniapp.dom.AbsAttr;

public class AbsComponentData {
    private final AbsAttr attrs = new AbsAttr();

    public AbsAttr getAttrs() {
        return attrs;
    }
}
