package com.ralretia.cc.beans;

import java.io.Serializable;

public class CompanyStatusBean implements Serializable {
}
