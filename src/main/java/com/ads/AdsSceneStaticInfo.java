/*
 * One ad scene: its id, its name and the unit ids to try, in order.
 */
package com.ads;

import java.util.ArrayList;
import java.util.List;

public class AdsSceneStaticInfo {
    public int id = 0;                  //ID
    public String name = null;          //场景名称
    public List<Integer> order = new ArrayList<Integer>(); //顺序
}
