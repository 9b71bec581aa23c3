package vn.dordevia.tvbox.model;

import java.util.List;

import vn.dordevia.tvbox.base.a_2;

public class ChartEnt {
    public String key;
    public String name;
    public a_2.c_2 type;
    /**
     * Stays null until assigned, since no constructor or default creates the list.
     */
    public List<ChartItemEnt> items;
}
