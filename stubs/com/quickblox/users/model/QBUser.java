package com.quickblox.users.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** Stand-in for a QuickBlox user, the robot's video account (see QBUsers). */
public class QBUser implements Serializable {

    private static final long serialVersionUID = 1L;
    private final String login;
    private final String password;
    private ArrayList<String> tags = new ArrayList<>();

    /**
     * Login and password are fixed at construction in this stub, unlike QuickBlox's QBUser, which
     * has setters for them.
     */
    public QBUser(String login, String password) {
        this.login = login;
        this.password = password;
    }

    public String getLogin() {
        return login;
    }

    public String getPassword() {
        return password;
    }

    public void setTags(List<String> tags) {
        this.tags = new ArrayList<>(tags);
    }
}
