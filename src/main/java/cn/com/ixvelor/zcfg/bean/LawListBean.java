/*
 * Serializable holder pairing one Ssp_LawsLarge with a list of Ssp_LawsSubdivision objects; each
 * setter stores the reference it is given and each getter returns it as is, so callers share the
 * same list.
 */
package cn.com.ixvelor.zcfg.bean;

import java.io.Serializable;
import java.util.List;

public class LawListBean implements Serializable{
	private Ssp_LawsLarge lawsLarge;
	private List<Ssp_LawsSubdivision> lawsSubdivisions;
	public Ssp_LawsLarge getLawsLarge() {
		return lawsLarge;
	}
	public void setLawsLarge(Ssp_LawsLarge lawsLarge) {
		this.lawsLarge = lawsLarge;
	}
	public List<Ssp_LawsSubdivision> getLawsSubdivisions() {
		return lawsSubdivisions;
	}
	public void setLawsSubdivisions(List<Ssp_LawsSubdivision> lawsSubdivisions) {
		this.lawsSubdivisions = lawsSubdivisions;
	}
}
