/*
 * One home-grid entry: its label, routing id and icon resource.
 */
package com.valrevio.asievangelism;

public class HomeItem{
    public int Id;
    public String Name;
    public int ResId;

    public HomeItem(String Name, int Id, int ResId){
        this.Id = Id;
        this.Name = Name;
        this.ResId = ResId;
    }
}
