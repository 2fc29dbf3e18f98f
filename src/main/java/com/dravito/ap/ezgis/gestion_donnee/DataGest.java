/*
 * Collects Android location fixes in memory and turns them into CSV text or KML polygon, line and
 * point documents written under an external-storage folder. saveNewLocation appends each fix to
 * listLocation and a "(lng lat)" string to dataArrayList; the render and write methods only read
 * that state, except that both writers may rename the shared name field. createDataTextString
 * calls loadConfig first so that config.xml picks the coordinate format for each CSV row.
 * lireFichierData and listerRepertoire read saved CSV files back from either of two folders, and
 * getLatLngFromDataArrayList parses the WKT strings they return. razPosition clears everything for
 * a new session.
 */
package com.dravito.ap.ezgis.gestion_donnee;

import android.location.Location;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

import uk.me.jstott.jcoord.LatLng;

public class DataGest
{
	String[] listData = null;
	// Liste des locations
	private ArrayList<String> dataArrayList = new ArrayList<String>();

	// Mode de coord pour get Lat/Long
	String configMode;
	/**
	 * Chosen by loadConfig from the nummode property; 0 to 4 select a CSV row format, and any
	 * other value falls back to degrees.
	 */
	int configNum;
	
	// Liste de location
	Location[] listLocation;
	
	// Nom du fichier 
	String name = "DefaultName";

	// Chemein du repertoire
	String directory = Environment.getExternalStorageDirectory().getPath()+File.separator+"EZ-GIS"+File.separator;

	// Chemein du repertoire
	String directory2 = Environment.getExternalStorageDirectory().getPath()+File.separator+"EZ-Localisation"+File.separator;
	
	// Text des data
	String data = "";
		
	public DataGest(){
		
	}
	
	/**
	 * The array grows by one copy per call, so listLocation.length always equals the number of
	 * fixes saved since the last razPosition.
	 */
	public void saveNewLocation(Location newPoint){
		// Tableau 
		int nbLoc = 0;
		if(listLocation != null)
			nbLoc = listLocation.length;
		Location[] tmpListLocation = new Location[nbLoc+1];
		
		for(int i = 0; i<nbLoc;i++){
			tmpListLocation[i] = listLocation[i];
		}
		
		// New Location
		tmpListLocation[nbLoc] = newPoint;
		
		// Copie
		listLocation = tmpListLocation;
		
		// AJout liste
		dataArrayList.add("("+Double.toString(newPoint.getLongitude())+" "+Double.toString(newPoint.getLatitude())+")");
	}
	
	
	public void setName(String tmpName){
		// Trimming first makes a blank or whitespace-only name fall back to DefaultName.
		tmpName = tmpName.trim();
		if(tmpName.equals("") || tmpName.equals("\n"))
			name = "DefaultName";
		else
			name = tmpName;
	}
	
	public String getName(){
		return name;
	}
	
	public String getDirectory(){
		return directory;
	}
	
	public int getNbData(){
		if(listLocation != null)
			return listLocation.length;
		return 0;
	}
	
	public ArrayList<String> getDataArrayList(){
		return dataArrayList;
	}
	
	// Get Latitude / Longitude a partir de la liste
	public double[] getLatLngFromDataArrayList(String data){
		// For "POINT(2.35 48.85)" the text becomes "2.35 48.85", so the result is {48.85, 2.35}:
		// index 0 holds the second token and index 1 the first. A token that fails to parse leaves
		// 0.0 in its slot.
		double[] latLng = new double[2];
		String dataTmp ="";
		String dataTmp2 =""; 
		String lng ="";
		String lat ="";
		
		//Nettoyage du text
		dataTmp = data.replaceAll("POINT()", "");
		dataTmp = dataTmp.trim();
		// Input shorter than two characters after trimming makes substring throw here, outside the
		// try.
		dataTmp2 = dataTmp.substring(1,dataTmp.length()-1);
		
		try{
			lng = dataTmp2.split(" ")[1];
			lat = dataTmp2.split(" ")[0];    
	 	
			latLng[0] = Double.parseDouble(lng);
			latLng[1] = Double.parseDouble(lat);
		}catch(Exception e){
		}

		
		return latLng;
	}
	
	public ArrayList<String> lireFichierData(String fileName){
		
		// The first folder wins; the second is read only when the file is missing from the first.
		File dataFile = new File(directory+File.separator+fileName);
		
		File dataFile2 = new File(directory2+File.separator+fileName);
		
		ArrayList<String> fileData = new ArrayList<String>();
		
		if (dataFile.exists()){
				
			try {
		        FileInputStream fis = new FileInputStream(dataFile);
		        
		        InputStreamReader ipsr=new InputStreamReader(fis);
		        BufferedReader br=new BufferedReader(ipsr);
		        
		        String ligne;
		        int i=0;
		        
		        while ((ligne=br.readLine())!=null){
		        	
		        	if(ligne != null){
			        	// The first line enters here because i starts at 0; the scan leaves i at
			        	// the index of the WKT header column, which every later row then reuses.
			        	// For the CSV header built by createDataTextString this is index 3.
			        	if(i==0){
			        		i=0;
			        		boolean exit = false;
			        		
			        		// Recherche de la colonne WKT dans l'entête
			        		while(exit == false && i<ligne.split(",").length){
			        			if(ligne.split(",")[i].equals("WKT(Lng Lat)")){
			        				exit = true;
			        			} else {
			        				// If no header column matches, i ends equal to the header's
			        				// column count, so only rows longer than the header contribute
			        				// a value.
			        				i++;
			        			}
			        		}
			        	} else {
			        		
			        		// Shorter rows are skipped instead of throwing on the index.
			        		if(ligne.split(",").length > i){
			        			fileData.add(ligne.split(",")[i]);
			        		}
			        		
			        	}
		        	}
		        }
		        
		        br.close();


		      } catch(IOException ie) {
		        System.err.println("@string/error_readDataMap");
		      }
		} else {

			if (dataFile2.exists()){
				
				try {
			        FileInputStream fis = new FileInputStream(dataFile2);
			        
			        InputStreamReader ipsr=new InputStreamReader(fis);
			        BufferedReader br=new BufferedReader(ipsr);
			        
			        String ligne;
			        int i=0;
			        
			        while ((ligne=br.readLine())!=null){
			        	
			        	if(ligne != null){
				        	// Same header scan and column extraction as for the first folder.
				        	if(i==0){
				        		i=0;
				        		boolean exit = false;
				        		
				        		// Recherche de la colonne WKT dans l'entête
				        		while(exit == false && i<ligne.split(",").length){
				        			if(ligne.split(",")[i].equals("WKT(Lng Lat)")){
				        				exit = true;
				        			} else {
				        				i++;
				        			}
				        		}
				        	} else {
				        		
				        		if(ligne.split(",").length > i){
				        			fileData.add(ligne.split(",")[i]);
				        		}
				        		
				        	}
			        	}
			        	
			        }
			        
			        br.close();

	
			      } catch(IOException ie) {
			        System.err.println("@string/error_readDataMap");
			      }
			}
			
			
		}
		
		return fileData;
	}
	
	public String createDataTextString(){
		// With no fixes, the data field is returned unchanged; it is empty at construction and
		// after razPosition.
		if(listLocation != null){
			
			// mise à jours de la configuration
			loadConfig();
			
			Date datedata = new Date();
			
			DateFormat formatter; 
			// Only the time of day is kept, formatted in the device's default time zone, so fixes
			// from different days cannot be told apart.
			formatter = new SimpleDateFormat("HH:mm:ss");
			
			String[] latFormat;
			String[] lonFormat;

			LatLng latLon ;
			
			// Entête csv
			data = "Format, Y (Latitude),X (Longitude),WKT(Lng Lat),Altitude,Precision,Time,UTMZoneLat,UTMZoneLon \n";
			
			/*0 Degree D.DDDDDDD
			1 Seconds DD MM X.X
			2 UTM <empty> <empty>
			3 OSGB36 <empty> <empty>
			4 WSG84 DMS.SSS <empty>*/
			
			
			int nbData = listLocation.length;
			for(int i=0; i<nbData;i++){
				// Built once per fix; the UTM, OSGB36 and WGS84 branches read their values from
				// it.
				latLon = new LatLng(listLocation[i].getLatitude(),listLocation[i].getLongitude());
				
				datedata.setTime(listLocation[i].getTime());
				
				switch(configNum){
				case 0:
					data += "Degree,"+listLocation[i].getLatitude()+","+listLocation[i].getLongitude()+",POINT("+listLocation[i].getLongitude()+" "+listLocation[i].getLatitude()+"),"+Double.toString(listLocation[i].getAltitude())+","+Float.toString(listLocation[i].getAccuracy())+","+formatter.format(datedata)+"\n";
					break;
				case 1:
					// Location.convert gives colon-separated degrees, minutes and seconds, so
					// splitting on ":" yields three parts.
					latFormat = Location.convert(listLocation[i].getLatitude(), Location.FORMAT_SECONDS).split(":");
					lonFormat = Location.convert(listLocation[i].getLongitude(), Location.FORMAT_SECONDS).split(":");
					// A locale decimal comma in the seconds is turned into a dot so it cannot add
					// an extra CSV column.
					data += "Seconds,"+ latFormat[0]+" "+latFormat[1]+" "+latFormat[2].replace(",", ".") +","
										   +lonFormat[0]+" "+lonFormat[1]+" "+lonFormat[2].replace(",", ".")+","
										   											   +"POINT("
											   										   +listLocation[i].getLongitude()+" "
											   										   +listLocation[i].getLatitude()+"),"
										   											   +Double.toString(listLocation[i].getAltitude())+","
										   											   +Float.toString(listLocation[i].getAccuracy())+","
										   											   +formatter.format(datedata)+"\n";
					break;
				case 2:
					// The Y column gets the northing and X the easting, keeping the header's
					// latitude and longitude order.
					data += "UTM,"+latLon.toUTMRef().getNorthing()+","+latLon.toUTMRef().getEasting()+","+"POINT("+listLocation[i].getLongitude()+" "+listLocation[i].getLatitude()+"),"+Double.toString(listLocation[i].getAltitude())+","+Float.toString(listLocation[i].getAccuracy())+","+formatter.format(datedata)+","+latLon.toUTMRef().getLatZone()+","+latLon.toUTMRef().getLngZone()+"\n";
					break;
				case 3:
					// Converts latLon to the OSGB36 datum before the grid reference is taken,
					// while the WKT column still uses the raw GPS values.
					latLon.toOSGB36();
					data += "OSGB36,"+latLon.toOSRef().getNorthing()+","+latLon.toOSRef().getEasting()+","+"POINT("+listLocation[i].getLongitude()+" "+listLocation[i].getLatitude()+"),"+Double.toString(listLocation[i].getAltitude())+","+Float.toString(listLocation[i].getAccuracy())+","+formatter.format(datedata)+"\n";
					break;
				case 4:
					// GPS fixes are already WGS84, so no datum shift is applied.
					data += "WSG84,"+latLon.getLat()+","+latLon.getLng()+","+"POINT("+listLocation[i].getLongitude()+" "+listLocation[i].getLatitude()+"),"+Double.toString(listLocation[i].getAltitude())+","+Float.toString(listLocation[i].getAccuracy())+","+formatter.format(datedata)+"\n";
					break;
				default:
					// Enregistrement par defaut
					data += "Degree,"+listLocation[i].getLatitude()+","+listLocation[i].getLongitude()+",POINT("+listLocation[i].getLongitude()+" "+listLocation[i].getLatitude()+"),"+Double.toString(listLocation[i].getAltitude())+","+Float.toString(listLocation[i].getAccuracy())+","+formatter.format(datedata)+"\n";
					
					break;
				}
			}
		}

		return data;
	}

	// Echappement des caracteres speciaux XML
	private static String escapeXml(String text){
		// The ampersand is replaced first; doing it later would turn the entities made by the
		// other replacements into "&amp;lt;" and similar.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	public String createKML(){
		String dataKML = "";
		
		// An empty return tells ecrireFichierKML to skip writing this file.
		if(listLocation != null){
			
			// Ouverture du fichier KMl
			dataKML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"+
					"<kml xmlns=\"http://www.opengis.net/kml/2.2\">\n"+
					"  <Placemark>\n"+
					"    <name>"+escapeXml(name)+"</name>\n"+
					"    <Polygon>\n"+

					"      <extrude>1</extrude>\n"+
					"      <altitudeMode>absolute</altitudeMode>\n"+
					"      <outerBoundaryIs>\n"+
						"        <LinearRing>\n"+
						"          <coordinates>\n";
					
						// Ajout des points
					int nbData = listLocation.length;
						for(int i =0;i<nbData;i++){
							// KML expects longitude, latitude, altitude in that order, one fix per
							// line, in the order the fixes were saved.
							dataKML+=listLocation[i].getLongitude()
									+","
									+listLocation[i].getLatitude()
									+","
									+listLocation[i].getAltitude()
									+"\n";
						}
						
						// Fermeture du fichier
						dataKML+="</coordinates>\n"+
							 "        </LinearRing>\n"+
							 "      </outerBoundaryIs>\n"+
						 	 "</Polygon>\n"+
						 	 "  </Placemark>\n"+
						 	 "</kml>";
		}
		return dataKML;
	}
	
	public String createLineKML(){
		String dataKML = "";
		// Same layout as createKML, but the fixes form an open line instead of a ring.
		if(listLocation != null){
			
			// Ouverture du fichier KMl
			dataKML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"+
					"<kml xmlns=\"http://www.opengis.net/kml/2.2\">\n"+
					"  <Placemark>\n"+
					"    <name>"+escapeXml(name)+"</name>\n"+
					"<LineString>\n"+
					"        <extrude>1</extrude>\n"+
					"        <tessellate>1</tessellate>\n"+
					"        <altitudeMode>absolute</altitudeMode>\n"+
					"   <coordinates>\n";
					
						// Ajout des points
					
						for(int i =0;i<listLocation.length;i++){
							dataKML+=listLocation[i].getLongitude()
									+","
									+listLocation[i].getLatitude()
									+","
									+listLocation[i].getAltitude()
									+"\n";							
						}
						
						// Fermeture du fichier
						dataKML+=
							     "</coordinates>\n"+
							     "      </LineString>\n"+
								 "    </Placemark>\n"+
								 "</kml>";
		
		
		}
		return dataKML;
	}

	public String createPointKML(){
		String dataKML = "";
		// Same coordinate lines, written inside a Point element clamped to the ground.
		if(listLocation != null){
			
			// Ouverture du fichier KMl
			dataKML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"+
					"<kml xmlns=\"http://www.opengis.net/kml/2.2\">\n"+
					"  <Placemark>\n"+
					"    <name>"+escapeXml(name)+"</name>\n"+
					"<Point id='ID'>\n"+
					"<extrude>0</extrude>\n"+
					"<altitudeMode>clampToGround</altitudeMode>\n"+
					"<coordinates>\n";
					
						// Ajout des points
					
						for(int i =0;i<listLocation.length;i++){
							dataKML+=listLocation[i].getLongitude()
									+","
									+listLocation[i].getLatitude()
									+","
									+listLocation[i].getAltitude()
									+"\n";							
						}
						
						// Fermeture du fichier
						dataKML+=
							     "</coordinates>\n"+
							     "      </Point>\n"+
								 "    </Placemark>\n"+
								 "</kml>";
		
		
		}
		return dataKML;
	}
	
	public void dataText(){
		
	}
	
	// Enregistrement dans un fichier csv; false if the file could not be written
	public boolean ecrirefich() {

		File f=new File(directory);

		// mkdir creates only the last folder level.
		if(!f.exists())
			f.mkdir();

		String t="";
		boolean b=true;
		int i=0;
		File file = new File(f.getPath(),name+".csv");
		String tmpName = name;

		// Finds the first free name: if Trip.csv exists it tries Trip(0).csv, then Trip(1).csv,
		// and so on.
		while(b){
			if(!file.exists()){
				b=false;
			} else {
				tmpName = name + "("+i+")";
				file = new File(f.getPath(),tmpName+".csv");
			}
			i++;
		}

		// The chosen suffix sticks to the name field, so a later KML write starts from "Trip(0)"
		// and can produce "Trip(0)(0)".
		name = tmpName;
		
		t=createDataTextString();

		try {
			// No file is created when there are no fixes, and the method still returns true.
			if(t != ""){

				file.createNewFile();

				// append false replaces any content, and try-with-resources closes the writer even
				// if the write fails.
				try (FileWriter filewriter = new FileWriter(file,false)) {
					filewriter.write(t);
				}
			}
		} catch(Exception e) {
			// Any failure from createNewFile or the write ends here.
			return false;
		}
		return true;
	}
	
	// Enregistrement dans un fichier kml; false if a file could not be written
	public boolean ecrireFichierKML() {

		File f=new File(directory);

		if(!f.exists())
			f.mkdir();

		String dataKML="";
		String dataLineKML="";
		String dataPointKML="";
		boolean b=true;
		int i=0;
		File file = new File(f.getPath(),name+"_Poly.kml");
		File file2 = new File(f.getPath(),name+"_Line.kml");
		File file3 = new File(f.getPath(),name+"_Point.kml");
		String tmpName = name;

		// Only the _Poly file is tested for a name clash; the _Line and _Point files take the same
		// suffix and are opened with append false.
		while(b){
			if(!file.exists()){
				b=false;
			} else {
				tmpName = name + "("+i+")";
				file = new File(f.getPath(),tmpName+"_Poly.kml");
				file2 = new File(f.getPath(),tmpName+"_Line.kml");
				file3 = new File(f.getPath(),tmpName+"_Point.kml");
			}
			i++;
		}

		// Shares the renamed base with the field, just as ecrirefich does.
		name = tmpName;
		
		dataKML=createKML();
		dataLineKML=createLineKML();
		dataPointKML=createPointKML();

		try {
			// Each of the three documents is written only when it is non-empty; an exception in
			// one skips the ones after it and returns false.
			if(dataKML != ""){
				file.createNewFile();

				try (FileWriter filewriter = new FileWriter(file,false)) {
					filewriter.write(dataKML);
				}
			}
			
			if(dataLineKML != ""){
				file2.createNewFile();

				try (FileWriter filewriter2 = new FileWriter(file2,false)) {
					filewriter2.write(dataLineKML);
				}
			}
			
			if(dataPointKML != ""){
				file3.createNewFile();

				try (FileWriter filewriter2 = new FileWriter(file3,false)) {
					filewriter2.write(dataPointKML);
				}
			}
		} catch(Exception e) {
			return false;
		}
		return true;
	}

	public void razPosition(){
		// Resets both lists and the name together, so getNbData and getDataArrayList agree again
		// at zero.
		listLocation = null;

		name = "DefaultName";
		data="";
		dataArrayList.clear();
	}

	public boolean isNull(){
		return (listLocation==null);
	}
	
	
	private void loadConfig(){
		
		File config = new File(directory+File.separator+"config.xml");
		
		// Without config.xml, the mode falls back to latlon and the format to degrees.
		if (config.exists()){
			Properties prop = new Properties();
			
			// Load config file
			try (FileInputStream fis = new FileInputStream(config)) {
		        
		        // Lecture Proprieter
		        prop.loadFromXML(fis);
		      } catch(IOException ie) {
		        System.err.println("Unable to load config file.");
		      }
			
			// get Mode de Config
			if(prop.getProperty("mode")!=null)
				configMode = prop.getProperty("mode");
			else
				configMode = "latlon";
			
			
			// get Number de Config
			try{
				// A missing nummode passes null to parseInt, which throws, so the format falls
				// back to 0.
				configNum = Integer.parseInt(prop.getProperty("nummode"));
			}catch(Exception e){
				configNum = 0;
			}
			
		} else {
			configMode = "latlon";
			configNum = 0;
	      }
	}
	
	
	public String[] listerRepertoire(){
		int j=0;


		String[] listefichiers = new String[0];
		File direct = new File(directory);
		String[] listetoutfichiers=null;

		File direct2 = new File(directory2);
		String[] listetoutfichiers2=null;
		
		
		// list returns null for a folder that does not exist; the null checks below skip it.
		listetoutfichiers=direct.list();
		
		listetoutfichiers2 = direct2.list();

		if (listetoutfichiers != null){
			for (int i=0; i<listetoutfichiers.length;i++){
				// Only .txt and .csv names are kept; those from the first folder come first, and a
				// name found in both folders appears twice.
				if(listetoutfichiers[i].endsWith(".txt") || listetoutfichiers[i].endsWith(".csv")){
					String[] tmp = listefichiers;
					// The array grows by one per match, so j always indexes its new last slot.
					listefichiers = new String [listefichiers.length +1];

					for (int k=0; k<tmp.length;k++){
						listefichiers[k]=tmp[k];
					}

					listefichiers[j]=listetoutfichiers[i].substring(0,listetoutfichiers[i].length());
					j+=1;
				}
			}
		}
		
		if (listetoutfichiers2 != null){
			for (int i=0; i<listetoutfichiers2.length;i++){
				if(listetoutfichiers2[i].endsWith(".txt") || listetoutfichiers2[i].endsWith(".csv")){
					String[] tmp = listefichiers;
					listefichiers = new String [listefichiers.length +1];

					for (int k=0; k<tmp.length;k++){
						listefichiers[k]=tmp[k];
					}

					listefichiers[j]=listetoutfichiers2[i].substring(0,listetoutfichiers2[i].length());
					j+=1;
				}
			}
		}
		return listefichiers;
	}
}
