package model;

//be an object for fixtures used for its body to enable custom collision detachions easily
public class UserData  {
    int index;
    String name,type;
    int damage;
    public UserData(int index,int damage,String type, String name){
        this.index = index;
        this.name=name;
        this.type=type;
        this.damage=damage;
    }
}
