/*
 * Holds one server address and a selected flag; the constructor and setServerAddress both write
 * server_title, which getServerAddress returns.
 */
package dorvato.common;

public class ServerName {
    private int server_id = 0;
    private String server_title = null;
    private boolean selected;
    
    public ServerName(String server_titleParam){
    	this.server_title=server_titleParam;
    }
    public void setServerAddress(String server_titleParam){
    	this.server_title=server_titleParam;
    }

    public String getServerAddress(){
        return this.server_title;
    }
    
    public boolean isSelected() {
   	 return selected;
    }

   public void setSelected(boolean selected) {
   	 this.selected = selected;
    }
}
