/*
 * Reads a Wavefront OBJ text stream line by line into lists of vertex, normal and texture points
 * and a flat list of face vertex indices. readFile dispatches each line on its keyword to one
 * parse method, which splits it on spaces and appends to the matching public list. The stream is
 * consumed and closed by readFile.
 */
package net.brironix.tools.graphics;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import net.brironix.tools.Point3;

public class ObjReader {

	boolean wireFrame = false;
	boolean mtlincluded = false;
	int mtlnum = -1;

	InputStream is;

	public ArrayList vertices;
	public ArrayList normals;
	public ArrayList textures;
	ArrayList mtlinfo;

	public ArrayList polygons;

	public ObjReader(InputStream theinfile, boolean mtlexists) {
		this.is = theinfile;
		vertices = new ArrayList();
		normals = new ArrayList();
		textures = new ArrayList();
		mtlinfo = new ArrayList();
		polygons = new ArrayList();
		mtlincluded = mtlexists;
	}

	String[] splitTokens(String newLine, String token) {
		return newLine.split(token);
	}

	public void readFile() throws IOException {
		// Closing the reader also closes the stream given to the constructor, so readFile can run
		// only once per stream.
		try (BufferedReader input = new BufferedReader(new InputStreamReader(is))) {
			String newLine;

			while (true) {
				newLine = input.readLine();
				if (newLine == null)
					break;

				// Collapses pairs of spaces so split(" ") below puts the coordinates at indexes 1
				// to 3.
				newLine = newLine.replaceAll("  ", " ");
				// vn, v and vt are matched anywhere in the line, f only at its start; a line
				// matching none is ignored.
				int ind = newLine.indexOf("vn ");
				if (ind != -1) {
					readNormal(newLine);
				} else if (newLine.indexOf("v ") != -1) {
					readVertex(newLine);
				} else if (newLine.indexOf("f ") == 0) {
					readPolygon(newLine);
				} else if (newLine.indexOf("vt ") != -1) {
					readTexture(newLine);
				}
			}
		}
	}

	void readVertex(String newLine) {
		String[] pieces = newLine.split(" ");
		// A line with fewer than three numbers throws ArrayIndexOutOfBoundsException; a bad number
		// throws NumberFormatException.
		Point3 vert = new Point3(Double.parseDouble(pieces[1]),
				Double.parseDouble(pieces[2]), Double.parseDouble(pieces[3]));
		vertices.add(vert);
	}

	void readNormal(String newLine) {
		String[] pieces = newLine.split(" ");
		Point3 norms = new Point3(Double.parseDouble(pieces[1]),
				Double.parseDouble(pieces[2]), Double.parseDouble(pieces[3]));
		normals.add(norms);
	}

	void readTexture(String newLine) {
		String[] pieces = newLine.split(" ");
		// Texture coordinates are stored with z fixed at 0.
		Point3 tex = new Point3(Double.parseDouble(pieces[1]),
				Double.parseDouble(pieces[2]), 0);
		textures.add(tex);
	}

	void readPolygon(String newLine) {
		String[] pieces = newLine.split(" ");
		// Each corner adds its vertex index, still 1-based as in the file, to the flat list;
		// texture and normal indices after the slash are dropped and face sizes are not recorded.
		for (int i = 1; i < pieces.length; i++) {
			String[] smallerPieces = splitTokens(pieces[i], "/");
			polygons.add(Integer.parseInt(smallerPieces[0]));
		}
	}

	void readMTLInfo(String newLine) {
		newLine.split(" ");

		int mtlsize = mtlinfo.size();
		boolean mtlfound = false;
		for (int i = 0; i < mtlsize && !mtlfound; i++) {
		}
	}

}
